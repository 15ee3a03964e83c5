/*
 * Single-method contract that creates a transport task from a URI string.
 */
package org.talleren.uploadlibrary.abstracts;

public interface Transportable {

    TransportTask addTask(String taskUri);

}
