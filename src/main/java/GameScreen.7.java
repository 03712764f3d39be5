import app.storage.PrefStore;
import app.storage.Util;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends GameBase implements Listener
 {

  int m_menuMode = 0;
  int n_transType = 0;
  
  SpriteSheet m_menuSprite;
  PrefStore n_prefStore;
  Font n_font = Font.getFont(0, 0, 8);
  boolean m_switchKey2Pressed;
  boolean n_menuClosed;
  int m_switchKey2 = -1;
  
  //////////////////////////////////////////////////////////////////////////
  private void n_beginTrans()
   {
    if (this.m_slideDir == 0)
     {
      // Direction 0 slides the second coordinate up to its target, 1 slides the first up, and any
      // other value slides the first down. Each clamps to the exact target, and j_initMenu runs on
      // every tick that reaches or passes it.
      this.f_slidePos2[1] += this.m_slideSpd;
      if (this.f_slidePos2[1] >= this.o_spriteData.m_slideTIA[1])
       {
        this.f_slidePos2[1] = this.o_spriteData.m_slideTIA[1];
        this.j_initMenu();
       }
     }
    else
    if (this.m_slideDir == 1)
     {
      this.f_slidePos2[0] += this.m_slideSpd;
      if (this.f_slidePos2[0] >= this.o_spriteData.m_slideTIA[0])
       {
        this.f_slidePos2[0] = this.o_spriteData.m_slideTIA[0];
        this.j_initMenu();
       }
     }
    else
     {
      this.f_slidePos2[0] -= this.m_slideSpd;
      if (this.f_slidePos2[0] <= this.o_spriteData.m_slideTIA[0])
       {
        this.f_slidePos2[0] = this.o_spriteData.m_slideTIA[0];
        this.j_initMenu();
       }
     }
   }
  //////////////////////////////////////////////////////////////////////////
  private void n_blackTrans()
   {
   }
  ///////////////////////////////////////////////////////////////////////////////
  public void f_tickMove()
   {
    if (m_menuMode == 1)
     {
      this.m_moduAB(0, true);
      j_drawCursor2();
     }
    else if (m_menuMode == 60)
     {
      n_blackTrans();
     }
    else if (m_menuMode == 30)
     {
      this.n_beginTrans();
      this.flushGraphics();
     }
    else if (m_menuMode == 5)
     {
      this.f_pkt();
      this.flushGraphics();
     }
    else if (m_menuMode == 15)
     {
      m_moduAB(0, true);
      flushGraphics();
     }
    else if (m_menuMode == 2)
     {
      m_moduAB(0, true);
      f_latestKey();
     }
    // This chain is separate from the one above, so modes 1, 2, 5, 15, 30 and 60 also reach the
    // last branch below and flush again.
    if (m_menuMode == 3)
     {
      this.m_moduAB(0, true);
      this.f_latestKeyFiltered();
     }
    else if (m_menuMode == 20)
     {
      j_fadeOut();
      flushGraphics();
     }
    else if (m_menuMode == 19)
     {
      n_moduA();

     }
    else if (m_menuMode == 6)
     {
      f_tickMoveFiltered();
      this.flushGraphics();
     }
    else if (m_menuMode == 31)
     {
      m_moduAB(0, true);
      this.flushGraphics();
     }
    else if (m_menuMode != 8)
     {
      if (m_menuMode == 13)
       {
        this.flushGraphics();
       }
      else
       {
        this.flushGraphics();
       }
     }
    // A key press dispatches once after each rearm by m_moduAB; n_menuClosed blocks repeats until
    // the index or flag changes. While m_switchKey2 is -1, only e_inventory runs.
    if (keyInput.f_anyPressed())
     {
      if (m_switchKey2 == -1)
       {
        if (!n_menuClosed)
         keyInput.e_inventory();
        n_menuClosed = true;
       }
      else
       {
        if (!n_menuClosed)
         {
          keyInput.e_inventory();
          if (m_switchKey2Pressed)
           keyInput.e_inventory2(m_switchKey2, 0, true);
          else
           keyInput.e_label(m_switchKey2);
         }
        n_menuClosed = true;
       }
     }
   }
  /////////////////////////////////////////////////////////////////////////////////
  public void m_moduAB(int index, boolean enable)
   {
    // Only a change of index or flag rearms the key dispatch in f_tickMove. f_tickMove calls this
    // with the same arguments every tick, so those calls leave n_menuClosed set.
    if ((index != m_switchKey2) || (m_switchKey2Pressed != enable))
     {
      m_switchKey2 = index;
      m_switchKey2Pressed = enable;
      n_menuClosed = false;
     }
   }
  //////////////////////////////////////////////////////////////////////////
  public void q_repaint()
   {
   }
  /////////////////////////////////////////////////////////////////////////////////
  public void drawScreen(Graphics graphics)
   {
    try
     {
      // Modes 0 and 13 skip the black clear and draw over what is already on screen.
      if ((m_menuMode != 13) && (m_menuMode != 0))
       {
        graphics.setClip(0, 0, 320, 400);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 320, 400);
       }
     
      graphics.setFont(n_font);
      if (n_font == null)
       n_font = graphics.getFont();

      if (m_menuMode == 0)
       {
        h_drawPro(graphics);
       }
      else if (m_menuMode == 1)
       {
        j_drawCursor(graphics);
       }
      else if (m_menuMode == 5)
       {
        n_pro(graphics);
       }
      else if (m_menuMode == 15)
       {
        k_drawProgress(graphics);
       }
      else if (m_menuMode == 31)
       {
        e_startGame(graphics);
       }
      else if (m_menuMode == 2)
       {
        m_pl(graphics);
       }
      else if (m_menuMode == 6)
       {
        f_pro(graphics);
       }
      else if (m_menuMode == 3)
       {
        b_menuSelect(graphics);
       }
      else if (m_menuMode == 20)
       {
        l_drawFade(graphics);
       }
      else if (m_menuMode == 13)
       {
        f_warpTo(graphics);
       }
      else if (m_menuMode == 8)
       {
        j_pro3(graphics);
       }
      else if (m_menuMode == 14)
       {
        this.j_drawCursor(graphics);
       }
      else if (m_menuMode == 19)
       {
        this.j_drawCursor3(graphics);
       }
      else if (m_menuMode == 30)
       {
        this.j_drawCursor4(graphics);
       }
      else if (m_menuMode == 60)
       {
        drawSaveDone(graphics);
       }
     }
    catch (Exception e)
     {
      // Only mode 5 records a failure, and only when no error level is set yet. In other modes a
      // throwing draw just leaves the frame partly drawn.
      if ((m_menuMode == 5) && (errorLevel == 0))
       errorCode = 16;
     }
   }
  //////////////////////////////////////////////////////////////////////////
  private void drawSaveDone(Graphics graphics)
   {
    j_drawCursor(graphics);
    int charW = n_font.charWidth('\u6211');
    graphics.setColor(0xFF, 0, 0);
    graphics.setClip(0, 0, 240, 320);
    // The box is four glyph widths wide to fit the four-character label and is centered on a
    // 240-pixel width. With charW 12 it spans x 96 to 144, and its bottom edge sits at y 160.
    graphics.fillRect((240 - (4 * charW)) / 2, 160 - n_font.getHeight(), 4 * charW, n_font.getHeight());
    m_menuSprite.drawOutlinedString(graphics, "\u5132\u5b58\u5b8c\u7562", (240 - (4 * charW)) / 2, 160 - n_font.getHeight(), 32, 1, 0xFFFFFF, 0xFF, 20);
   }
  //////////////////////////////////////////////////////////////////////////
  private void n_idle()
   {
   }
  //////////////////////////////////////////////////////////////////////////
  public void keyPressed(int key)
   {
    try
     {
      int action = 0;
      try
       {
        action = getGameAction(key);
        // 42 and 35 are the MIDP key codes for star and pound, treated here as the left and right
        // soft keys. If getGameAction throws, action stays 0 and this remapping is skipped.
        if (key == 42)
         key = leftSoftKey;
        if (key == 35)
         key = rightSoftKey;
       }
      catch (Exception e) { }
      if ((key == leftSoftKey) || (key == rightSoftKey))
       {
       }
      if (m_menuMode == 1)
       {
        this.handleKeyPress2(key, action);
       }
      else if (m_menuMode == 2)
       {
        f_moveTo(key, action);
       }
      else if (m_menuMode == 3)
       {
        b_handleMenuNav(key, action);
       }
      else if (m_menuMode == 20)
       {
        handleFadeKey(key, action);
       }
      else if (m_menuMode == 31)
       {
        n_processInput(key, action);
       }
      else if (m_menuMode == 6)
       {
        d_handleMenuSelect(key, action);
       }
      else if (m_menuMode == 15)
       {
        handleKeyPress(key, action);
       }
      else if (m_menuMode == 8)
       {
        if (!input_disabled)
         handleKey(key, action);
       }
      else if (m_menuMode == 5)
       {

        if (!input_disabled)
         {
          handleInput(key, action);

         }
       }
      else if (m_menuMode == 13)
       {
        handleBack(key, action);
       }
      else if (m_menuMode == 19)
       {
        this.handleCursor3Key(key, action);
       }
     }
    catch (Exception exc)
     {
      // Any exception from a mode handler sets f_failed and drops the pending position and flags.
      f_failed = true;
      pendingX = 0;
      pendingFlag = false;
      pendingY = 0;
      pendingActive = false;
     }
   }
  //////////////////////////////////////////////////////////////////////////
  public void keyReleased(int n)
   {
    int n2 = 0;
    try
     {
      this.getGameAction(n);
     }
    catch (Exception ex) { }

   }
  //////////////////////////////////////////////////////////////////////////
  public void drawTextLines(Graphics graphics, String[] lines, int[] mtx, boolean flag, int x, int y, int w, int color)
   {
    graphics.setClip(0, 0, 240, 320);
    graphics.setColor(color);
    int lineY = y;
    // This draws up to mtx[10] rows from line mtx[11]. It stops at the end of lines or once the
    // next row would start below y + w, with w used as a height here.
    for (int i = 0; i < mtx[10]; i++)
     {
      if (i + mtx[11] < lines.length)
       {
        m_menuSprite.drawOutlinedString(graphics, lines[i + mtx[11]], x, lineY, 32, 1, 0xFF0000, 0, 20);
        lineY += mtx[5];
        if (lineY > y + w)
         break;
       }
      else
       break;
     }

   }
  //////////////////////////////////////////////////////////////////////////
  public void t_searchDate(int key)
   {
    int code = 0;
    String s = "1478";
    String s2 = "1479";
    switch (key)
     {
      case KEY_NUM1:
       code = 49;
       break;

      case KEY_NUM4:
       code = 52;
       break;
      case KEY_NUM7:
       code = 55;
       break;
      case KEY_NUM8:
       code = 56;
       break;
      case KEY_NUM9:
       code = 57;
       break;

     }
    if ((codeBuffer.indexOf("1478") == -1) || (codeBuffer.indexOf("1479") == -1))
     {
      codeBuffer += (char) code;
      if (s.indexOf(codeBuffer) == 1 && s2.indexOf(codeBuffer) == 1)
       {
        codeBuffer = "";
       }
     }
   }
  //////////////////////////////////////////////////////////////////////////
  private void centerLabels()
   {
    char[] chars = (labels[0]).toCharArray();
    int w = n_font.charsWidth(chars, 0, chars.length);
    w_labelPos[0] = (240 - w) / 2;

    // (画面高 - 栏位高*3) / 2
    int y = (this.getHeight() - (n_font.getHeight() * 3)) / 2;

    w_labelPos[1] = (240 - w) / 2;
   }
  //////////////////////////////////////////////////////////////////////////
  public boolean a_detectOverlap(short[] s, int w, int x, int y, int h)
   {
    if (s != null)
     {
      // An x of -999 keeps the position already in s[0] and s[1]; any other x overwrites both. The
      // array needs at least 19 entries, since the box goes into s[15] to s[18] as left, right,
      // top and bottom.
      if (x != -999)
       {
        s[0] = (short) x;
        s[1] = (short) y;
       }
      short[] data = m_menuSprite.getFrameAt(s[2], s[3], h, w);
      if (m_menuSprite.resolveValue(data, 0) == 0x11)
       {
        //影像上x+
        s[15] = (short) (s[0] + m_menuSprite.resolveValue(data, 1));
        //影像带x + 影像右x
        s[16] = (short) (s[15] + m_menuSprite.resolveValue(data, 3));
        //影像上y+
        s[17] = (short) (s[1] + m_menuSprite.resolveValue(data, 2));
        //影像带y + 影像下y
        s[18] = (short) (s[17] + m_menuSprite.resolveValue(data, 4));
        return true;
       }
      else
       {
        // Without a box tag the box is inverted: left and top are 0x7FFF, right and bottom are
        // -32768. The overlap test then fails against any box with ordinary coordinates.
        s[15] = 0x7FFF;
        s[16] = (short) 0x8000;
        s[17] = 0x7FFF;
        s[18] = (short) 0x8000;
        return false;
       }
     }
    return false;
   }
  //////////////////////////////////////////////////////////////////////////
  public boolean m_overlapTest(short[] s1, short s2[])
   {
    // Edges are inclusive, so boxes that only touch count as overlapping: a right edge of 124
    // against a left edge of 124 passes.
    if ((s1[15] <= s2[16]) && (s1[16] >= s2[15]) && (s1[17] <= s2[18]) && (s1[18] >= s2[17]))
     return true;
    return false;
   }
  /////////////////////////////////////////////////////////////////////////////////////
  private void loadSpriteData()
   {
    // The frame arguments and entry indices here are tied to the sprite data layout. Most pairs
    // copy entries 2 and 3 of the returned frame.
    o_spriteData.l_shortIntArray = m_menuSprite.getFrameAt(0x12, 0, 0, 1);
    o_spriteData.k_c1 = m_menuSprite.getFrameAt(0x0D, 0, 0, 7);
    short[] data = m_menuSprite.getFrameAt(5, 9, 0, 0);
    o_spriteData.k_c7 = data[2];
    o_spriteData.l_charBuffer = m_menuSprite.getFrameAt(5, 1, 0, 15);
    o_spriteData.f_dataSlot07 = m_menuSprite.getFrameAt(3, 1, 0, 5);
    data = m_menuSprite.getFrameAt(3, 1, 0, 8);
    o_spriteData.m_inventoryFrame[0][0] = data[2];
    o_spriteData.m_inventoryFrame[0][1] = data[3];
    data = m_menuSprite.getFrameAt(5, 0, 0, 3);
    o_spriteData.m_inventoryFrame[1][0] = data[2];
    o_spriteData.m_inventoryFrame[1][1] = data[3];
    data = m_menuSprite.getFrameAt(5, 1, 0, 17);
    o_spriteData.m_inventoryFrame[2][0] = data[2];
    o_spriteData.m_inventoryFrame[2][1] = data[3];
    data = m_menuSprite.getFrameAt(7, 0, 0, 3);
    o_spriteData.m_inventoryFrame[3][0] = data[2];
    o_spriteData.m_inventoryFrame[3][1] = data[3];
    data = m_menuSprite.getFrameAt(8, 0, 0, 3);
    o_spriteData.m_inventoryFrame[4][0] = data[2];
    o_spriteData.m_inventoryFrame[4][1] = data[3];
    data = m_menuSprite.getFrameAt(11, 0, 0, 3);
    o_spriteData.m_inventoryFrame[5][0] = data[2];
    o_spriteData.m_inventoryFrame[5][1] = data[3];
    data = m_menuSprite.getFrameAt(12, 3, 0, 0);
    o_spriteData.k_u7bar = data[6];
    data = m_menuSprite.getFrameAt(12, 1, 1, 7);
    o_spriteData.l_bw1 = data[2];
    data = m_menuSprite.getFrameAt(12, 1, 0, 17);
    o_spriteData.f_numStage = data[1];
    for (int i = 0; i < 4; i++)
     o_spriteData.m_data2[i] = m_menuSprite.getFrameAt(12, 5, i, 0);
    o_spriteData.h_r2 = m_menuSprite.getFrameAt(5, 1, 1, 0);
    o_spriteData.g_r3 = m_menuSprite.getFrameAt(5, 1, 0, 20);
    o_spriteData.t_grid3 = m_menuSprite.getFrameAt(16, 0, 0, 8);

    for (int i = 0; i < 4; i++)
     {
      data = m_menuSprite.getFrameAt(1, 0, 0, 15 + i);
      o_spriteData.c_selectX[i][0] = data[2];
      o_spriteData.c_selectX[i][1] = data[3];
     }

    for (int i = 0; i < 5; i++)
     {
      data = m_menuSprite.getFrameAt(5, 1, 0, 3 + i);
      o_spriteData.r_optionY[0][i][0] = data[2];
      o_spriteData.r_optionY[0][i][1] = data[3];
     }

    for (int i = 0; i < 5; i++)
     {
      data = m_menuSprite.getFrameAt(5, 1, 0, 9 + i);
      o_spriteData.r_optionY[1][i][0] = data[2];
      o_spriteData.r_optionY[1][i][1] = data[3];
     }
    data = m_menuSprite.getFrameAt(5, 2, 0, 0);
    o_spriteData.j_corn = data[6];
    o_spriteData.m_g8 = m_menuSprite.getFrameAt(3, 1, 0, 5);

    for (int i = 0; i < 6; i++)
     {
      data = m_menuSprite.getFrameAt(14, 0, i, 0);
      o_spriteData.j_number[i][0] = data[6];
      o_spriteData.j_number[i][1] = data[7];
     }
    data = m_menuSprite.getFrameAt(5, 1, 0, 18);
    o_spriteData.v2_gridSize = data[2];
    for (int i = 0; i < 5; i++)
     {
      data = m_menuSprite.getFrameAt(12, 1, 0, 5 + i);
      o_spriteData.s_data2[0][i][0] = data[2];
      o_spriteData.s_data2[0][i][1] = data[3];
     }
    for (int i = 0; i < 5; i++)
     {
      data = m_menuSprite.getFrameAt(12, 1, 0, 10 + i);
      o_spriteData.s_data2[1][i][0] = data[2];
      o_spriteData.s_data2[1][i][1] = data[3];
     }
    for (int i = 0; i < 2; i++)
     {
      data = m_menuSprite.getFrameAt(12, 1, 0, 21 + i);
      o_spriteData.r_xOffset[0][i][0] = data[2];
      o_spriteData.r_xOffset[0][i][1] = data[3];
     }
    for (int i = 0; i < 2; i++)
     {
      data = m_menuSprite.getFrameAt(12, 1, 0, 23 + i);
      o_spriteData.r_xOffset[1][i][0] = data[2];
      o_spriteData.r_xOffset[1][i][1] = data[3];
     }
    for (int i = 0; i < 6; i++)
     {
      o_spriteData.x_data[i] = m_menuSprite.getFrameAt(0x0E, 1, i, 0);
     }
    o_spriteData.x_data[6] = m_menuSprite.getFrameAt(17, 0, 1, 0);

    for (int i = 0; i < 4; i++)
     {
      o_spriteData.k_xu3[i] = m_menuSprite.getFrameAt(10, 0, 0, 11 + i);
     }
    for (int i = 0; i < 4; i++)
     {
      data = m_menuSprite.getFrameAt(10, 0, 0, i + 17);
      o_spriteData.x_data2[i][0] = data[2];
      o_spriteData.x_data2[i][1] = data[3];
     }
   }
  //////////////////////////////////////////////////////////////////////////
  public void submitScore()
   {
    // The current total goes into the last slot before Util.cap runs over the whole array.
    f_packet[f_packet.length - 1] = f_packet3;
    Util.cap(f_packet);
    GameBase.f_ml = 0;
    showAd();
   }
  //////////////////////////////////////////////////////////////////////////
  private void loadRankData()
   {
    int index = 0;
    byte[] rankData;
    rankData = PrefStore.readRecord("gamerank");
    byte[] stageData = PrefStore.readRecord("Stagepoint");
    if (rankData != null)
     {
      // A record shorter than c_data leaves the remaining entries unchanged; a longer one is cut
      // to c_data's length.
      for (int i = 0; i < c_data.length; i++)
       {
        if (i < rankData.length)
         c_data[i] = (int) rankData[i];
       }
     }
   
    if (stageData != null)
     {
      // The record holds the stage and then three scores, the same layout p_stagePoint writes.
      // n_transType 1 marks that a saved stage was found.
      GameBase.stage = stageData[0];
      f_score[0] = stageData[1];
      f_score[1] = stageData[2];
      f_score[2] = stageData[3];
      n_transType = 1;
     }
   }
  //////////////////////////////////////////////////////////////////////////
  public void p_r3()
   {
    // Stages 1, 2, 4, 5, 7 and 8 map to slots 0 to 5 and mark that slot with 9; other stages mark
    // nothing but still rewrite the record. The marks merge into c_data, whose first six entries
    // are written back, so c_data needs at least six entries.
    byte[] rankData = new byte[6];
    if (GameBase.stage == 1) //第初关
     rankData[0] = 9;
    if (GameBase.stage == 2)
     rankData[1] = 9;
    if (GameBase.stage == 4)
     rankData[2] = 9;
    if (GameBase.stage == 5)
     rankData[3] = 9;
    if (GameBase.stage == 7)
     rankData[4] = 9;
    if (GameBase.stage == 8)
     rankData[5] = 9;
    for (int i = 0; i < rankData.length; i++)
     {
      if (rankData[i] == 9)
       {
        c_data[i] = (int) rankData[i];
       }
     }
    for (int i = 0; i < rankData.length; i++)
     {
      rankData[i] = (byte) c_data[i];
     }
    try
     {
      n_prefStore.writeRecord("gamerank", rankData);
     }
    catch (Exception e) { }
   }
  //////////////////////////////////////////////////////////////////////////

  private void l_gametime()
   {
    int index = 0;
    short[] st_arr;
    st_arr = n_prefStore.readShorts("timerank");
    if (st_arr == null) {}
    else
     {
      // timeRank must be at least as long as the stored array.
      for (int i = 0; i < st_arr.length; i++)
       {
        timeRank[i] = st_arr[i];
       }
     }
   }
  //////////////////////////////////////////////////////////////////////////
  public void p_stagePoint()
   {
    byte[] stageData = new byte[6];
    try
     {
      stageData[0] = (byte) GameBase.stage;
      // Scores are stored as single signed bytes, so values above 127 wrap: 200 comes back as -56.
      stageData[1] = (byte) f_score[0];
      stageData[2] = (byte) f_score[1];
      stageData[3] = (byte) f_score[2];

      n_prefStore.writeRecord("Stagepoint", stageData);
     
     }
    catch (Exception e) { }
   }
  //////////////////////////////////////////////////////////////////////////
  public void p_gametime()
   {
    try
     {
      n_prefStore.writeShorts("timerank", timeRank);
      
     }
    catch (Exception e) { }
   }
  //////////////////////////////////////////////////////////////////////////
  public void p_keysRank2()
   {
    try
     {
      for (int i = 0; i < f_packet2.length - 1; i++)
       n_prefStore.putInt("rank2".concat(String.valueOf(String.valueOf(i))), f_packet2[i]);
      
      n_prefStore.save(true);
      
     }
    catch (Exception e) { }
   }
  //////////////////////////////////////////////////////////////////////////
  private void l_rank2()
   {
    try
     {
      // The last slot of each array is skipped. For f_packet, submitScore fills that slot from
      // f_packet3.
      for (int i = 0; i < f_packet.length - 1; i++)
       {
        f_packet[i] = n_prefStore.getInt("rank".concat(String.valueOf(String.valueOf(i))), 0);
        f_packet1[i] = n_prefStore.getInt("rank1".concat(String.valueOf(String.valueOf(i))), 0);
       }
      for (int i = 0; i < f_packet2.length - 1; i++)
       {
        f_packet2[i] = n_prefStore.getInt("rank2".concat(String.valueOf(String.valueOf(i))), 0);
       }
     }
    catch (Exception e) { }
   }
  //////////////////////////////////////////////////////////////////////////
  private void restoreSavedGame()
   {
    try
     {
      byte[] m_data = PrefStore.readRecord("Gametotal");
      if (m_data != null)
       {
        int m_toTalScore = 0;
        int m = 0;
        // Byte 0 gets weight 0 and each later byte i gets weight 10^i. For example, bytes [7, 3,
        // 2, 5] give 3*10 + 2*100 = 230. The last byte is the stage and is not part of the sum.
        for (int i = 0; i < m_data.length - 1; i++)
         {
          if (i == 1)
           m = 10;
          else
           {
            m = m * 10;
           }
          m_toTalScore += m_data[i] * m;
         }
        GameBase.stage = (int) m_data[m_data.length - 1];
   
        f_packet3 = m_toTalScore;
        // The stored stage is stepped back by one before reset() runs and the screen switches to
        // mode 5.
        GameBase.stage--;
        onMessage(new String("\u9078\u55ae"));
        onNotice(new String("\u66ab\u505c"));
        reset();
        int[] m_counters = i_ct1;
        m_counters[3] = 0;
        bln_ReadCount = false;
        m_menuMode = 5;
       }
     
     }
    catch (Exception e) { }
   }
  //////////////////////////////////////////////////////////////////////////
  public String[] n_message(Font font, String[] arr, int w)
   {
    Vector v = new Vector();
    int width = 0;
    for (int i = 0; i < arr.length; i++)
     {
      String str = arr[i];
      
    //////////////////////////////////////////////////////////////////////////  
      int index = 0;
      // Each source string is cut into lines whose summed character widths stay within w. With w
      // 30 and 12-pixel characters every line holds two characters, since a third would make 36.
      // An empty string adds no line.
      while (index < str.length())
       {
        int charW = 0;
        String line = "";
        
      //////////////////////////////////////////////////////////////////////////
        for (; index < str.length(); index++)
         {
          char ch = str.charAt(index);
          width = font.charWidth(ch);
          if ((charW + width) > w)
           {
            break;
           }
          else 
           {
            line = String.valueOf(String.valueOf(line)).concat(String.valueOf(String.valueOf(ch)));
            charW += width;
           }
         }
      //////////////////////////////////////////////////////////////////////////    
        String copy = new String(line);

        v.addElement(copy);
       }
     }
    arr = new String[v.size()];
    
    for (int i = 0; i < arr.length; i++)
     arr[i] = new String((String) v.elementAt(i));
    return arr;
   }
  /////////////////////////////////////////////////////////////////////////////////
  public int[] b_data2(Font font, String[] arr, int width, int height)
   {
    int w = 0;
    for (int i = 0; i < arr.length; i++)
     {
      int tw = font.stringWidth(arr[i]);
      if (tw > w)
       w = tw;
     }
    int totalLines = arr.length;
    int n = height / font.getHeight();
    int w2 = n * font.getHeight();
    // Layout of mtx: 0 is the cursor line, 1 the lowest cursor and scroll value, 2 the highest
    // scroll value, 3 the widest line. 4 and 5 are the visible height and row height, and 6 and 7
    // are the offsets that center the block. 8 is the line count, 9 the page count, 10 the rows
    // shown and 11 the first line shown.
    int[] mtx = new int[12];
    mtx[0] = 0;
    mtx[11] = 0;
    mtx[1] = 0;
    // With fewer lines than rows this is negative, and pd and sd then never scroll.
    mtx[2] = (totalLines - n);
    mtx[8] = totalLines;
    mtx[3] = w;
    mtx[4] = w2;
    mtx[6] = (width - w) / 2;
    // For example, a height of 100 and a font height of 16 give 6 rows, 96 pixels and a top offset
    // of 2.
    mtx[7] = (height - w2) / 2;
    // The page count rounds up: 14 lines at 6 rows give 13 / 6 + 1 = 3. The height must be at
    // least one font height, otherwise n is 0 and this divides by zero.
    mtx[9] = (totalLines - 1) / n + 1;
    mtx[10] = n;
    mtx[5] = font.getHeight();
    return mtx;
   }
  ////////////////////////////////////////////////////////////////////////
  // 滚轴up一格
  public void pu(int[] mtx)
   {
    if (mtx[11] > mtx[1])
     mtx[11]--;
   }
   
  ////////////////////////////////////////////////////////////////////////
  // 滚轴down一格
  public void pd(int[] mtx)
   {
    if (mtx[11] < mtx[2])
     mtx[11]++;
   }
  ////////////////////////////////////////////////////////////////////////
  // 光标上移一格,必要时滚轴跟随
  public void su(int[] mtx)
   {
    if (mtx[0] > mtx[1])
     {
      mtx[0]--;
      // The view follows once the cursor reaches the top shown row, so the line above it comes
      // into view.
      if (mtx[0] <= mtx[11])
       if (mtx[11] > mtx[1])
        mtx[11]--;
     }
   }
  ////////////////////////////////////////////////////////////////////////
  // 光标下移一格,必要时滚轴跟随
  public void sd(int[] mtx)
   {
    if (mtx[0] < mtx[8] - 1)
     {
      mtx[0]++;
      // The view scrolls once the cursor reaches the last shown row. With top 0 and 6 rows, moving
      // to line 5 shifts the top to 1, so the cursor then sits one row above the bottom.
      if (mtx[0] >= mtx[11] + mtx[10] - 1)
       {
        if (mtx[11] < mtx[2])
         mtx[11]++;
       }
     }
   }

  ////////////////////////////////////////////////////////////////////////
  public String t_fullstop(String s, boolean b)
   {
    // This appends a space and one of two group names chosen by b.
    return (new StringBuffer(String.valueOf(String.valueOf(s))).append(" ").append(b ? m_menuSprite.groupNames[0][6] : m_menuSprite.groupNames[0][7]).toString());
   }
  //////////////////////////////////////////////////////////////////////////
  public void r_drawBorder(Graphics graphics, short[] sa, int x, int y, int w, int h, int n3, int n4)
   {
   }
  //////////////////////////////////////////////////////////////////////////
  public void m_frame(Graphics graphics, short[] sa, int x, int y, int w, int h, int n3, int n4, int n5, int clip)
   {
   }
  //////////////////////////////////////////////////////////////////////////
  public void e_drawFrame2(Graphics graphics, short[] ssArr, int x, int y, int w, int h, int idx)
   {
   }
  //////////////////////////////////////////////////////////////////////////
  public void r_drawImageRegion2(Graphics graphics, short[] ssArr, int x, int y, int w, int h, int idx)
   {
   }
  ////////////////////////////////////////////////////////////////////////// 
  public void drawFramePart(Graphics graphics, int idx, short[] frame, int x, int y, int w, int h, int n9, int n10, int n11, int n12, int n13, int n14, int n15)
   {
   }
 }
