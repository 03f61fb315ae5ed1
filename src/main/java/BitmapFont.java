import java.io.DataInputStream;

import javax.microedition.lcdui.Font;

// Text renderer backed either by a system Font (packed font descriptor) or by a bitmap glyph
// sheet loaded from resources; measures, draws and wraps text.
public final class BitmapFont {
    private Font platformFont;
    private int color;
    private int baseline;
    private boolean shadow;
    private int ascent;
    private int height;
    private int spacing;
    private Platform glyphPage;
    private int glyphCount;
    private int[] glyphCodes;
    private int[] glyphIndex;
    private short[] glyphX;
    private short[] glyphY;
    private byte[] glyphWidth;
    private byte[] glyphHeight;
    private byte[] glyphXOffset;
    private byte[] glyphYOffset;
    private byte[] glyphAdvance;
    private byte[] kernCodes;
    private byte[] kernAdvance;

    static {
        "\u010d\u010c\u017e\u017d\u016f\u016e\u0159\u0158\u00e9\u00c9\u00e0\u00c0\u00f3\u00d3\u00e7\u00c7\u00e3\u00c3\u00e1\u00c1\u00fa\u00da\u00ed\u00cd\u00f1\u00d1\u00e2\u00c2\u00ea\u00ca\u00ee\u00ce\u00f4\u00d4\u00fb\u00db\u00f6\u00d6\u00e8\u00c8\u00f2\u00d2\u00fc\u00dc\u00e4\u00c4\u00f5\u00d5\u00f9\u00d9\u00ec\u00cc"
                .toCharArray();
    }

    public BitmapFont(long packedId) {
        // Descriptors with the top 24 bits set describe a system font; anything else is a resource pair.
        if ((packedId & ~0xffffffffffL) == -1099511627776L) {
            Font font = Font.getFont((int) (packedId & 0x60L), (int) (packedId & 7L), (int) (packedId & 0x18L));
            int i = (int) ((packedId & 0xffffff0000L) >> 16);
            int i1 = (int) ((packedId & 0xf000L) >> 12);
            int i2 = (int) ((packedId & 0xf00L) >> 8);
            boolean drawShadow = (packedId & 0x80L) != 0L;
            this.platformFont = font;
            this.color = i;
            this.ascent = i1;
            this.shadow = drawShadow;
            this.height = font.getHeight() + i2 + i1;
            this.baseline = font.getBaselinePosition() + i1;
            font.charWidth('W');
            return;
        }
        loadFont((int) (packedId >>> 32), (int) packedId);
    }

    private void loadFont(int resourceId, int descriptor) {
        try {
            this.glyphPage = new Platform(Platform.loadImage(resourceId));
            DataInputStream stream;
            (stream = new DataInputStream(Platform.openStream(descriptor))).readUnsignedByte();
            stream.readUnsignedByte();
            stream.readUnsignedByte();
            stream.readUnsignedByte();
            this.baseline = stream.readUnsignedByte();
            this.height = stream.readUnsignedByte();
            this.spacing = stream.readByte();
            stream.readByte();
            int readUnsignedShort = stream.readUnsignedShort();
            int readUnsignedShort1 = stream.readUnsignedShort();
            this.glyphCount = readUnsignedShort + readUnsignedShort1;
            this.glyphCodes = new int[this.glyphCount];
            this.glyphIndex = new int[this.glyphCount];
            this.glyphX = new short[readUnsignedShort];
            this.glyphY = new short[readUnsignedShort];
            this.glyphWidth = new byte[readUnsignedShort];
            this.glyphHeight = new byte[readUnsignedShort];
            this.glyphXOffset = new byte[readUnsignedShort];
            this.glyphYOffset = new byte[readUnsignedShort];
            this.glyphAdvance = new byte[readUnsignedShort];
            this.kernCodes = new byte[readUnsignedShort1];
            this.kernAdvance = new byte[readUnsignedShort1];
            char[] cs = stream.readUTF().toCharArray();
            for (int i2 = 0; i2 < readUnsignedShort; i2++) {
                this.glyphX[i2] = stream.readShort();
                this.glyphY[i2] = stream.readShort();
                this.glyphWidth[i2] = stream.readByte();
                this.glyphHeight[i2] = stream.readByte();
                this.glyphXOffset[i2] = stream.readByte();
                this.glyphYOffset[i2] = stream.readByte();
                this.glyphAdvance[i2] = stream.readByte();
                stream.readByte();
            }
            char[] cs1 = stream.readUTF().toCharArray();
            for (int i2 = 0; i2 < readUnsignedShort1; i2++) {
                this.kernCodes[i2] = stream.readByte();
                this.kernAdvance[i2] = stream.readByte();
            }
            stream.close();
            int i2 = 0;
            int i3 = 0;
            int i4 = 0;
            while (i2 < this.glyphCount) {
                if (i4 != readUnsignedShort1 && (i3 >= readUnsignedShort || cs[i3] >= cs1[i4])) {
                    this.glyphIndex[i2] = -i4 - 1;
                    this.glyphCodes[i2++] = cs1[i4++];
                    continue;
                }
                this.glyphIndex[i2] = i3 + 1;
                this.glyphCodes[i2++] = cs[i3++];
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    private int findGlyph(char c) {
        int index;
        if ((index = Platform.binarySearch(this.glyphCodes, c, this.glyphCount - 1)) >= 0) {
            return this.glyphIndex[index];
        }
        return 0;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int stringWidth(String s) {
        int length = s.length();
        String s1 = s;
        BitmapFont self = this;
        if (self.platformFont != null) {
            return self.platformFont.substringWidth(s1, 0, length);
        }
        int i = 0;
        if (s1 != null) {
            for (int i1 = 0; i1 < length; i1++) {
                i += self.charWidth(s1.charAt(i1));
            }
        }
        return i;
    }

    private int charWidth(char c) {
        if (this.platformFont != null) {
            return this.platformFont.charWidth(c);
        }
        if (c == '\u0001') {
            return 0;
        } else if (c == '\u0002') {
            return 1;
        }

        int width = 0;
        int width2;
        if ((width2 = this.findGlyph(c)) > 0) {
            width = this.glyphAdvance[width2 - 1] + this.spacing;
        } else if (width2 < 0) {
            width = this.kernAdvance[-1 - width2];
        }
        return width;
    }

    private int measureChars(char[] acr, int offset, int length) {
        int i = 0;
        int i1 = offset + length;
        for (; offset < i1; offset++) {
            i += this.charWidth(acr[offset]);
        }
        return i;
    }

    public final int charsWidth(char[] acr) {
        return this.measureChars(acr, 0, acr.length);
    }

    public final void drawString(String s, int i, int i1) {
        this.drawChars(s.toCharArray(), 0, s.length(), i, i1, Platform.getClipX(), Platform.getClipY(),
                Platform.getClipW(), Platform.getClipH(), 20);
    }

    public final void drawStringAligned(String s, int i, int i1, int i2) {
        this.drawChars(s.toCharArray(), 0, s.length(), i, i1, Platform.getClipX(), Platform.getClipY(),
                Platform.getClipW(), Platform.getClipH(), i2);
    }

    public final void drawCharsAligned(char[] acr, int x, int y, int anchor) {
        this.drawChars(acr, 0, acr.length, x, y, Platform.getClipX(), Platform.getClipY(), Platform.getClipW(),
                Platform.getClipH(), anchor);
    }

    public final void drawChars(char[] acr, int offset, int length, int x, int y, int clipX, int clipY, int clipW,
                                int clipH, int alignment) {
        Platform.beginPaint();
        try {
            int i9 = y + this.ascent;
            if (this.platformFont != null) {
                int textWidth = this.measureChars(acr, offset, length);
                if ((alignment & 0x1) > 0) {
                    x -= textWidth >> 1;
                } else if ((alignment & 0x8) > 0) {
                    x -= textWidth;
                }

                if ((alignment & 0x20) > 0) {
                    i9 -= this.height;
                }
                if ((alignment & 0x40) > 0) {
                    i9 -= this.baseline;
                } else if ((alignment & 0x2) > 0) {
                    i9 -= this.height >> 1;
                }
                Platform.setFont(this.platformFont);
                if (this.shadow) {
                    int color = Platform.getColor();
                    Platform.setColor(0);
                    Platform.drawText(acr, offset, length, x + 1, i9 + 1);
                    Platform.setColor(color);
                }
                if (this.color != 16777214) {
                    Platform.setColor(this.color);
                }
                Platform.drawText(acr, offset, length, x, i9);
            } else {
                int textWidth = this.measureChars(acr, offset, length);
                if ((alignment & 0x1) != 0) {
                    x -= textWidth >> 1;
                } else if ((alignment & 0x8) != 0) {
                    x -= textWidth;
                }
                if ((alignment & 0x20) != 0) {
                    i9 -= this.height;
                } else if ((alignment & 0x40) != 0) {
                    i9 -= this.baseline;
                } else if ((alignment & 0x2) > 0) {
                    i9 -= this.height >> 1;
                }
                int i10 = offset + length;
                for (; offset < i10; offset++) {
                    if (acr[offset] != '\u0001') {
                        if (acr[offset] == '\u0002') {
                            x++;
                        } else {
                            int glyph;
                            if ((glyph = this.findGlyph(acr[offset])) > 0) {
                                glyph--;
                                byte w = this.glyphWidth[glyph];
                                byte h = this.glyphHeight[glyph];
                                byte xOffset = this.glyphXOffset[glyph];
                                byte yOffset = this.glyphYOffset[glyph];
                                byte advance = this.glyphAdvance[glyph];
                                int i11 = x + xOffset;
                                int i12 = i9 + yOffset;
                                int max = Math.max(i11, clipX);
                                int max1 = Math.max(i12, clipY);
                                int i13 = (clipW < 0 ? i11 + w : Math.min(i11 + w, clipX + clipW)) - max;
                                int i14 = (clipH < 0 ? i12 + h : Math.min(i12 + h, clipY + clipH)) - max1;
                                if (i13 > 0 && i14 > 0) {
                                    Platform.setClip(max, max1, i13, i14);
                                    this.glyphPage.draw(x + xOffset - this.glyphX[glyph], i9 + yOffset - this.glyphY[glyph]);
                                }
                                x += advance + this.spacing;
                            } else if (glyph < 0) {
                                x += this.kernAdvance[-1 - glyph];
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        Platform.endPaint();
    }

    public final char[][] wrapText(String s, int length) {
        int i = 0;
        int i1 = 0;
        int i2 = 0;
        int i3 = 0;
        int length2 = s.length();
        StringBuffer buffer = new StringBuffer(200);
        StringBuffer textBuffer = new StringBuffer(200);
        StringBuffer buffer3 = new StringBuffer(200);
        char[] acr = s.toCharArray();
        while (i < length2) {
            char ch;
            switch (ch = acr[i]) {
                case '\u0003':
                case '\u000b':
                case '\f':
                    // Skipped at the start of a line, otherwise a break opportunity like a space.
                    if (i1 == 0) {
                        i++;
                        continue;
                    }
                case ' ':
                    i3 = i;
                    break;
                case '\n':
                    buffer.append((char) i2);
                    textBuffer.append((char) (i - i2));
                    buffer3.append((char) i1);
                    i1 = 0;
                    i++;
                    i3 = i;
                    i2 = i;
                    continue;
                default:
                    break;
            }
            int i4 = i1;
            if ((i1 += this.charWidth(ch)) >= length) {
                buffer.append((char) i2);
                if (i2 == i3) {
                    textBuffer.append((char) (i - i2));
                    buffer3.append((char) i4);
                    i3 = i;
                    i1 = this.charWidth(ch);
                } else {
                    textBuffer.append((char) (i3 - i2));
                    buffer3.append((char) this.measureChars(acr, i2, i3 - i2));
                    if (acr[i3] == ' ') {
                        i3++;
                    }
                    i1 = this.measureChars(acr, i3, i + 1 - i3);
                }
                i2 = i3;
            }
            i++;
        }
        if (length2 - i2 > 0) {
            buffer.append((char) i2);
            textBuffer.append((char) (length2 - i2));
            buffer3.append((char) this.measureChars(acr, i2, length2 - i2));
        }
        return new char[][]{acr, buffer.toString().toCharArray(), textBuffer.toString().toCharArray(),
                buffer3.toString().toCharArray()};
    }
}
