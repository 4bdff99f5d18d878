/*
 * Draws pre-encoded text and numbers on a 2D Graphics by cutting glyphs out of one font image. The
 * constructor loads the image and reads 77 lines of glyph indices into textLines. Each draw method
 * walks those indices, copies each glyph's 17-pixel-tall source rectangle with drawRegion and
 * advances the pen by the glyph's width. Index 300 forces a line break, and index 0 marks where
 * word wrapping may break, which fitsOnLine tests. The static drawnCount and cursorY are shared
 * with other classes, which reset drawnCount to 0 to start a new reveal.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    private Image fontImage = null;
    /**
     * Source x, y and width of each glyph in fontImage, indexed by the glyph numbers stored in
     * textLines.
     */
    private byte[] glyphX;
    private short[] glyphY;
    private byte[] glyphWidths;
    private short[][] textLines;
    private Graphics graphics;
    /**
     * Number of glyphs of the current line that drawTextPage shows; it is static, so it must be
     * reset to 0 before a different line and must not exceed that line's length.
     */
    public static int drawnCount = 0;
    public static int cursorY = 0;

    public BitmapFont(Graphics graphics) {
        glyphX = new byte[]{0, 11, 22, 33, 44, 55, 66, 77, 88, 99, 110, 121, 0, 11, 22, 33, 44, 55, 66, 77, 88, 99, 110, 121, 0, 11, 22, 33, 44, 55, 66, 77, 88, 99, 110, 121, 0, 11, 22, 33, 44, 55, 66, 77, 88, 99, 110, 121, 0, 11, 22, 33, 44, 55, 66, 77, 88, 99, 110, 121, 0, 11, 22, 33, 44, 55, 66, 77, 88, 99, 110, 121, 0, 11, 22, 33, 44, 55, 66, 77, 88, 99, 110, 121, 0, 11, 22, 33, 44, 55, 66, 77, 88, 99, 110, 121, 0, 11, 22, 33, 44, 55, 66, 77, 88, 99, 110, 121, 0, 11, 22, 33, 44, 55, 66, 77, 88, 99, 110, 121, 0, 11, 22, 33, 44, 55, 66, 77, 88, 99, 110, 121, 0, 11, 22, 33, 44, 55, 66, 77, 88, 99, 110, 121};
        glyphY = new short[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 51, 51, 51, 51, 51, 51, 51, 51, 51, 51, 51, 51, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 85, 85, 85, 85, 85, 85, 85, 85, 85, 85, 85, 85, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 136, 136, 136, 136, 136, 136, 136, 136, 136, 136, 136, 136, 153, 153, 153, 153, 153, 153, 153, 153, 153, 153, 153, 153, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 187, 187, 187, 187, 187, 187, 187, 187, 187, 187, 187, 187};
        glyphWidths = new byte[]{3, 3, 5, 8, 7, 9, 10, 3, 5, 5, 6, 7, 4, 6, 3, 7, 7, 6, 7, 7, 7, 7, 7, 8, 7, 7, 3, 4, 7, 8, 7, 5, 9, 9, 8, 9, 10, 8, 8, 10, 11, 5, 5, 9, 8, 11, 11, 9, 8, 9, 9, 7, 9, 10, 10, 12, 9, 9, 8, 4, 7, 4, 8, 5, 7, 8, 6, 8, 6, 5, 7, 8, 5, 4, 8, 5, 11, 8, 7, 8, 8, 6, 6, 5, 8, 9, 10, 7, 8, 7, 5, 3, 5, 10, 10, 6, 9, 9, 9, 9, 9, 8, 8, 8, 8, 5, 5, 5, 6, 11, 9, 9, 9, 9, 10, 10, 10, 10, 9, 8, 7, 7, 7, 7, 7, 6, 6, 6, 6, 5, 5, 5, 6, 8, 7, 7, 7, 7, 8, 8, 8, 8, 8, 5};
        textLines = new short[77][];


        try {
            fontImage = Image.createImage("/7s_Font.png");
            Image.createImage("/7s_Storystrip.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        loadFontData();
        this.graphics = graphics;
    }

    /**
     * Reads exactly 77 lines, each a run of big-endian shorts closed by -1. A line longer than the
     * 500-slot buffer, or an early end of stream, throws; the catch only prints it, leaving the
     * later lines null.
     */
    private void loadFontData() {

        try {
            InputStream input = this.getClass().getResourceAsStream("/7s_En.dat");
            DataInputStream stream = new DataInputStream(input);
            short[] buffer = new short[500];

            for (int line = 0; line < 77; ++line) {
                int count = 0;

                // Each line is a run of glyph indices terminated by -1
                short glyph;
                while ((glyph = stream.readShort()) != -1) {
                    buffer[count] = glyph;
                    ++count;
                }

                // An exact-length copy, so textLines[line].length is the glyph count the draw
                // loops use.
                textLines[line] = new short[count];
                System.arraycopy(buffer, 0, textLines[line], 0, count);

            }

            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Prints FONT TEXT
    public final void drawLine(int lineIndex, int x, int y) {
        // Draws one row at y with no gap between glyphs and gives no special meaning to 0 or 300.
        for (int index = 0; index < textLines[lineIndex].length; ++index) {
            short glyph = textLines[lineIndex][index];

            try {
                graphics.drawRegion(fontImage, glyphX[glyph], glyphY[glyph], glyphWidths[glyph], 17, 0, x, y, 0);
            } catch (Exception e) {
                System.out.println(e);
            }

            x += glyphWidths[glyph];
        }


    }

    // Draws text line 44, wrapping words at the line width
    public final void drawCredits(int lineIndex, int startX, int lineY) {
        int penX = 2;
        BitmapFont.cursorY = 4;
        for (int index = 0; index < textLines[44].length; ++index) {
            short glyph;
            if ((glyph = textLines[44][index]) == 300) {
                penX = startX;
                BitmapFont.cursorY += 17;
                lineY += 17;

            } else {
                try {
                    graphics.drawRegion(fontImage, glyphX[glyph], this.glyphY[glyph], this.glyphWidths[glyph], 17, 0, penX, BitmapFont.cursorY, 0);

                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }

                // Adds the glyph width plus one pixel of spacing, so wrapped layouts run wider
                // than drawLine and measureLine.
                penX += this.glyphWidths[glyph] + 1;
                if (glyph == 0) {
                    if (!fitsOnLine(44, index + 1, penX)) {
                        penX = startX = 5;
                        lineY += 16;

                        BitmapFont.cursorY = lineY;
                    }
                }
            }
        }


    }

    //Draw Main Text line
    public final boolean drawTextPage(int lineIndex, int startX, int startY) {
        // Redraws the whole revealed prefix from the start on every call, so it must be drawn each
        // frame; cursorY ends on the row of the last glyph.
        int penX = startX;
        BitmapFont.cursorY = startY;
        for (int index = 0; index < BitmapFont.drawnCount; ++index) {
            short glyph;
            if ((glyph = textLines[lineIndex][index]) == 300) {

                penX = startX;
                BitmapFont.cursorY += 17;
                GameScreen2.scrollY += 17;


            } else {


                try {
                    graphics.drawRegion(fontImage, glyphX[glyph], this.glyphY[glyph], this.glyphWidths[glyph], 17, 0, penX, BitmapFont.cursorY, 0);
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }


                penX += this.glyphWidths[glyph] + 1;
                if (glyph == 0) {
                    // Word wrap: when the word after this boundary would pass the limit, drop 16
                    // pixels and continue at x 5, which also replaces startX for later forced
                    // breaks in this call.
                    if (!fitsOnLine(lineIndex, index + 1, penX)) {
                        penX = startX = 5;

                        BitmapFont.cursorY += 16;
                    }
                }
            }
        }

        // Reveal one more glyph per call until the whole line is shown
        if (BitmapFont.drawnCount < this.textLines[lineIndex].length) {
            ++BitmapFont.drawnCount;
            return false;
        } else {
            // For a 3-glyph line starting from drawnCount 0, four calls return false, false,
            // false, then true, and the last call draws all 3 glyphs.
            return true;
        }
    }

    /**
     * Adds the widths of the glyphs after from, up to the next 0 or 300, to width (the current pen
     * x) and compares the total with screenWidth - 21. Example: with screenWidth 240 the limit is
     * 219, so pen 200 plus a 15-pixel word fits, but plus 19 does not.
     */
    private final boolean fitsOnLine(int lineIndex, int from, int width) {
        for (int index = from; index < this.textLines[lineIndex].length; ++index) {
            if (this.textLines[lineIndex][index] == 0 || this.textLines[lineIndex][index] == 300) {
                break;
            }

            width += this.glyphWidths[this.textLines[lineIndex][index]];
        }

        if (width < ModelRegistry.screenWidth - 21) {
            return true;
        } else {
            return false;
        }
    }

    public final int measureLine(final int lineIndex) {
        int total = 0;

        for (int index = this.textLines[lineIndex].length - 1; index >= 0; --index) {
            total += this.glyphWidths[this.textLines[lineIndex][index]];
        }
        return total;
    }

    /**
     * Right-aligns a non-negative value so its last digit ends at x, drawing the least significant
     * digit first as glyph 16 + digit. Example: 305 draws 5, then 0, then 3, moving left each
     * time; 0 still draws one glyph because of the do-while.
     */
    public final void drawNumber(int value, int x, final int y) {
        int glyph;
        do {
            glyph = 16 + value % 10;
            value /= 10;
            x -= this.glyphWidths[glyph];
            try {
                this.graphics.drawRegion(fontImage, this.glyphX[glyph], this.glyphY[glyph], this.glyphWidths[glyph], 17, 0, x, y, 0);
            } catch (Exception ex) {
                ;
            }

        } while (value > 0);
    }

    public final void drawSymbol(final int symbol, final int x, final int y) {
        this.graphics.drawRegion(fontImage, this.glyphX[15], this.glyphY[15], this.glyphWidths[15], 17, 0, x, y, 0);
    }
}
