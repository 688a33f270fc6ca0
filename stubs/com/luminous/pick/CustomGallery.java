// Stand-in for com.luminous.pick (MultipleImagePick library, not served): one picked image.
package com.luminous.pick;

public class CustomGallery {
    public String sdcardPath;
    public boolean isSeleted = false;
}
