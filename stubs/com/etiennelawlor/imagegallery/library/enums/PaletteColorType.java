// Stand-in for the image-gallery library's (com.etiennelawlor:imagegallery) PaletteColorType: which Palette swatch
// colours the gallery page. Only the constant the app passes is here.
package com.etiennelawlor.imagegallery.library.enums;

public enum PaletteColorType {
    VIBRANT
}
