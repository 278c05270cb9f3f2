/*
 * Accepts any file name that ends with the given text, case-sensitively, whatever the directory.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.io.File;
import java.io.FilenameFilter;

class FileFilter implements FilenameFilter {
  String ext;
  public FileFilter(String text) {
    ext=text;

  }
  public boolean accept(File dir,String name){
      return (name.endsWith(ext));
   }
}
