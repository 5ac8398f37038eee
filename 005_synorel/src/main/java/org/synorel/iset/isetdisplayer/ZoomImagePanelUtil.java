/*
 * Helpers for image sizing: one maps a size name, ignoring case, to a pixel length, and the other
 * makes a thumbnail with the Thumbnailator library that keeps the image's proportions.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.image.BufferedImage;
import java.io.IOException;

import net.coobird.thumbnailator.Thumbnails;

public class ZoomImagePanelUtil {

    /**
     * For example, "medium" gives 100; null or any unknown name gives 0.
     */
    public static int getWidthorHeight(String zoomWidthHeightType) {
        if ("Tiny".equalsIgnoreCase(zoomWidthHeightType)) {
            return 50;
        }
        if ("Small".equalsIgnoreCase(zoomWidthHeightType)) {
            return 70;
        }
        if ("Medium".equalsIgnoreCase(zoomWidthHeightType)) {
            return 100;
        }
        if ("Large".equalsIgnoreCase(zoomWidthHeightType)) {
            return 200;
        }
        if ("Huge".equalsIgnoreCase(zoomWidthHeightType)) {
            return 400;
        }
        return 0;
    }
    
        public static BufferedImage getThumbnailImage(final BufferedImage bufferedImage,int width,int height ) throws IOException {       
        // The image is fitted inside width by height while keeping its proportions, so a 400x200
        // image sized to 100x100 becomes 100x50.
        BufferedImage outputImage = Thumbnails.of(bufferedImage)
                .size(width, height) // Necessary for Aspect Ratio to be maintained      
                .asBufferedImage();
        return outputImage;
    }
}
