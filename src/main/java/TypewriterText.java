/*
 * Wraps a string into lines that fit a width and reveals them page by page, one character at a
 * time. layout splits the text, takes the box from params and resets all progress; each draw call
 * stores settings in the DrawContext, then advance redraws the typed lines, types the next
 * character after a delay and calls nextPage. finished turns true once the last line is drawn, and
 * pageDone once finishDelay has counted down after that.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TypewriterText {
  DrawContext renderer;
  String[] lines;
  int originX = 0;
  int originY = 0;
  int maxWidth = 0;
  int lineHeight = 0;
  int linesPerPage;
  int fontHeight;
  int lineCursor;
  int pageStart = 0;
  
  public boolean finished = true;
  public boolean pageDone = false;
  
  boolean waiting = true;
  boolean pageEnded = false;
  String currentText = "";
  int charIndex = 1;
  int lastLine = -1;
  int lineIndex = 0;
  Font font;
  boolean skipRequested = false;

  public TypewriterText() {
    renderer = new DrawContext();
  }

  /**
   * Reads params[1] to params[4] as x, y, wrap width and box height; a box height below the font
   * height is raised to font height + 10 in the caller's array.
   */
  public void layout(short[] params, String text, Font font, int finishDelay, boolean centered,  String[] fallback) {
    
	  char[] chars = text.toCharArray();

    int width = 0;
    int lineBreaks = 0;
    
    int centerWidth = 0;

    if (params[4] < font.getHeight()) {
      params[4] = (short) (font.getHeight() + 10);
    }

    this.lines = null;
    

    // Greedy wrap: a line breaks before a character that would push it past params[3]. With
    // 12-pixel characters and width 30, "ABCDE" gives "AB", "CD" and "E", so lineBreaks is 2.
    for (int idx = 0; idx < chars.length; ++idx) {
      if (width + font.charWidth(chars[idx]) > params[3]) {
        width = 0;
        ++lineBreaks;
      }

      width += font.charWidth(chars[idx]);
    }

    this.lines = new String[lineBreaks + 1];
    this.originX = params[1];
    this.originY = params[2];
    this.maxWidth = params[3];
    this.lineHeight = params[4];
    
    int line = 0;
    int lineWidth = 0;

    for (int row = 0; row < this.lines.length; ++row) {
      this.lines[row] = "";
    }

    // Must break on the same test as the counting loop, or line would run past the end of lines.
    for (int idx2 = 0; idx2 < chars.length; ++idx2) {
      if (lineWidth + font.charWidth(chars[idx2]) > params[3]) {
        lineWidth = 0;
        ++line;
      }

      lineWidth += font.charWidth(chars[idx2]);
      this.lines[line] += chars[idx2];
    }

    this.finished = false;
    this.pageStart = 0;
    this.fontHeight = font.getHeight();
    this.linesPerPage = params[4] / font.getHeight();
    this.lineCursor = -1;
    this.waiting = false;
    this.lineIndex = 0;
    
    this.charIndex = 1;
    this.lastLine = -1;
    this.currentText = "";
    this.skipRequested = false;
    this.font = font;
    this.pageDone = false;
    this.pageEnded = false;
    this.renderer.finishDelay = finishDelay;

    int quoted = 0;

    if (centered) {
      char[] firstChars = this.lines[0].toCharArray();

      // text between '@' markers is not counted in the centering width
      for (int k = 0; k < firstChars.length; ++k) {
        // '@' and the single character after it are left out: for "@Xab" only a and b are
        // measured.
        if (firstChars[k] == '@' || quoted == 1) {
          if (quoted == 0) {
            quoted = 1;
          } else {
            quoted = 0;
          }
        } else {
          centerWidth += font.charWidth(firstChars[k]);
        }
      }

      // Only the first line is measured, yet the shift applies to every line: width 100 and text
      // 40 wide add 30.
      this.originX += (this.maxWidth - centerWidth) / 2;
    }

  }

  public void draw(Graphics graphics, int x, int y, int width, int height, int gap, int first, int last, int offset) {
    this.renderer.setDrawState(graphics, x, y, 0, null, 0, 0, width, 0, height, gap, first, last, offset);
    this.advance();
  }

  public void skip() {
    switch (this.renderer.originX) {
      case 1:
        if (!this.finished) {
          this.skipRequested = true;
          // A page that ended by itself waits for this request before the next one starts.
          this.pageEnded = false;
          // advance then draws every line of the current page in full and passes over typing for
          // one call.
          this.lastLine = this.linesPerPage - 1;
        }
      default:
    }
  }

  private void drawText(String text, int x, int y) {
    String str = text;
    int px = x;
    int py = y;
    int dirFlags = 32;
    int scale = 1;

    int textColor = this.renderer.flags;
    int outlineColor = this.renderer.clipCount;
    int anchor = Graphics.TOP | Graphics.LEFT;
    
    // Draws only when renderer.height is 0. With dirFlags 32 and scale 1, the outline color goes
    // one pixel left, up, right and down of x, y, then the text color on top.
    switch (this.renderer.height) {
      case 0:
        int[][] offsets = new int[][] {{1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}, {1, 0}};
        int dx = offsets[dirFlags & 7][0];
        int dy = offsets[dirFlags & 7][1];
        int dxBase = dx;

        if ((dirFlags & 8) != 0) {
          dx <<= 1;
          dy <<= 1;
        }

        int stepX = scale * dx;
        int stepY = scale * dy;

        int steps = scale;

        for (this.renderer.graphics.setColor(outlineColor); steps > 0; stepY -= dy) {
          int mode = dirFlags & 240;

          if (mode == 0) {
            this.renderer.graphics.drawString(str, px + stepX, py + stepY, anchor);
          } else if (mode == 16) {
            this.renderer.graphics.drawString(str, px + stepX, py + stepY, anchor);
            this.renderer.graphics.drawString(str, px + stepX + dxBase, py + stepY, anchor);
          } else if (mode == 32) {
            this.renderer.graphics.drawString(str, px - stepX, py, anchor);
            this.renderer.graphics.drawString(str, px, py - stepY, anchor);
            this.renderer.graphics.drawString(str, px + stepX, py, anchor);
            this.renderer.graphics.drawString(str, px, py + stepY, anchor);
          }

          --steps;
          stepX -= dx;
        }

        this.renderer.graphics.setColor(textColor);
        this.renderer.graphics.drawString(str, px, py, anchor);
        
      default:
    }

  }

  private void advance() {
    if (this.lines != null) {
      switch(this.renderer.originX) {
      case 0:
        int row = 0;

        // Redraws the lines already typed on this page, pageStart to pageStart + lastLine; row
        // counts them so the line being typed lands below.
        for (int page = this.pageStart; page <= this.pageStart + this.lastLine; ++page) {
          if (page < this.lines.length) {
            this.drawText(this.lines[page], this.originX, this.originY + row * this.fontHeight);
            ++row;
          }

          if (page >= this.lines.length - 1) {
            this.finished = true;
            this.waiting = true;
            break;
          }
        }

        // The loop above runs first so that, once the last line is complete, finished and waiting
        // are set before typing could read lines[lineIndex] past the end.
        if (!this.skipRequested) {
          if (this.waiting) {
            ;
          } else if (this.lineCursor != -1 && this.lineCursor < this.renderer.width) {
            if (this.currentText != "") {
              this.drawText(this.currentText, this.originX, this.originY + row * this.fontHeight);
            }

            ++this.lineCursor;
          } else {
        	  
            if (this.lastLine < this.linesPerPage - 1) {
              if (this.charIndex <= this.lines[this.lineIndex].length()) {
                this.currentText += this.lines[this.lineIndex].substring(this.charIndex - 1, this.charIndex);
                ++this.charIndex;
                this.drawText(this.currentText, this.originX, this.originY + row * this.fontHeight);
              } else {
                this.drawText(this.currentText, this.originX, this.originY + row * this.fontHeight);
                this.currentText = "";
                this.charIndex = 1;
                ++this.lineIndex;
                ++this.lastLine;
              }

              if (this.lastLine < this.linesPerPage - 1) {
                this.waiting = false;
              } else {
                this.waiting = true;
                this.pageEnded = true;
              }
            } else {
              this.waiting = true;
            }

            this.lineCursor = 0;
          }
        } else {
          this.skipRequested = false;
        }

        this.nextPage();
        break;
      default:
      }

      if (this.finished && this.renderer.finishDelay > 0) {
        --this.renderer.finishDelay;
      }

      // A finishDelay of 0 from layout makes pageDone true on the first call, before any text is
      // typed.
      if (this.renderer.finishDelay == 0) {
        this.pageDone = true;
      }
    }
  }

  private void nextPage() {
    // With 5 lines and 3 per page, pageStart steps from 0 to 3; a step to 6 is undone, being past
    // the last line. A page filled by typing waits here until skip clears pageEnded.
    if (!this.finished && this.waiting && !this.pageEnded) {
      int show = 0;
      this.pageStart += this.linesPerPage;
      if (this.pageStart < this.lines.length) {
        show = 1;
      } else if (this.pageStart == this.lines.length - 1) {
        if (this.lines[this.pageStart] == "") {
          show = 0;
        } else {
          show = 1;
        }
      }

      if (show == 1) {
        this.currentText = "";
        this.charIndex = 1;
        this.lineIndex = this.pageStart;
        this.lastLine = -1;
        this.waiting = false;
        this.lineCursor = -1;
      } else {
        this.pageStart -= this.linesPerPage;
      }
    }

  }
}
