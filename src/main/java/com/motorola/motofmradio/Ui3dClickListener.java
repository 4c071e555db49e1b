/*
 * Callbacks for a frequency click and a filename update.
 */
package com.motorola.motofmradio;

public interface Ui3dClickListener {
   
   public void onUi3dClick(int freq);
   public void onUi3dUpdateFilename(String filename);
}
