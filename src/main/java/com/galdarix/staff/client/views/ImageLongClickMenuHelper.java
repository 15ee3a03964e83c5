/*
 * Attaches a long-press menu with a single save option to an ImageView. The save copies a given
 * file into the photo download directory. The facade builds a helper, gives it the callback from
 * getRF, and then registers the helper as the view's long-click listener. setRetrieveFile must
 * come before any long press, because the dialog's click handler calls the callback with no null
 * check.
 */
package com.galdarix.staff.client.views;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.util.io.FileUtils;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageLongClickMenuHelper implements View.OnLongClickListener {
    ImageView imageView;

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
        // The helper's lifetime is tied to the view from here on, since the view holds it as its
        // listener.
        this.imageView.setOnLongClickListener(this);
    }

    private RetrieveFile retrieveFile;

    public ImageLongClickMenuHelper setRetrieveFile(RetrieveFile retrieveFile) {
        this.retrieveFile = retrieveFile;
        return this;
    }

    @Override
    public boolean onLongClick(View view) {
        String[] options = { "保存到手机" };
        new AlertDialog.Builder(imageView.getContext())
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the only entry in the options array, so this matches the
                        // single save item.
                        if (which == 0) {
                            retrieveFile.onRetrieveFile();
                        }
                    }
                }).show();
        // Returning true marks the long press as consumed, so the view does not treat it as an
        // ordinary click.
        return true;
    }

    public interface RetrieveFile {
        void onRetrieveFile();
    }

    public static class ImageLongClickMenuFacade {
        public static void show(ImageView imageView, File fileFromDiskCache) {
            ImageLongClickMenuHelper helper = new ImageLongClickMenuHelper();
            helper.setRetrieveFile(getRF(imageView, fileFromDiskCache));
            helper.setImageView(imageView);
        }
    }

    public static RetrieveFile getRF(final ImageView imageView, final File fileFromDiskCache) {
        return new RetrieveFile() {
            @Override
            public void onRetrieveFile() {
                try {
                    FileInputStream fromFileInputStream = new FileInputStream(fileFromDiskCache);
                    // The target path is the directory constant joined directly to a millisecond
                    // timestamp and ".jpg". The constant must therefore end with a path separator.
                    // Each save gets a distinct name unless two fall in the same millisecond.
                    FileOutputStream toFileOutputStream = new FileOutputStream(
                            new File(Constants.PHOTO_DOWNLOAD_DIR +
                                    System.currentTimeMillis() + ".jpg"));


                    FileUtils.copyFileFast(fromFileInputStream, toFileOutputStream);

                    Toast.makeText(imageView.getContext(), "文件下载完毕", Toast.LENGTH_SHORT).show();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Logger.d(e);
                    Toast.makeText(imageView.getContext(), "文件未找到，重新下载", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.d(e);
                    Toast.makeText(imageView.getContext(), "复制文件错误:" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }
}
