/*
 * An application class taking all its behaviour from BaseModuleApplication.
 */
package debug;

import razerdp.github.com.baselibrary.base.BaseModuleApplication;

public class ModuleApplication extends BaseModuleApplication {
}
