/*
 * Multi-tap phone-keypad text entry. keyPressed only sets flags, and only while active; update(t),
 * called with a rising time, turns at most one digit flag into a pending letter held in strBuf.
 * Pressing the same key again within the timeout cycles through that key's letters. A different
 * key, or the timeout, moves the pending letter into the committed text cstr. Clear and confirm
 * edit both parts, getString joins them, and draw renders the result through BitmapFont.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextInput
{
    public String[] buttonStr;
    public String strBuf;
    /**
     * Committed text; strBuf holds the single pending letter that is still cycling.
     */
    private String cstr;
    private int timeout;
    private int last_key;
    private long last_key_time;
    private int position;
    private int maxSymbols;
    public boolean active;
    public boolean displayChar;
    private boolean key1_down;
    private boolean key2_down;
    private boolean key3_down;
    private boolean key4_down;
    private boolean key5_down;
    private boolean key6_down;
    private boolean key7_down;
    private boolean key8_down;
    private boolean key9_down;
    private boolean key0_down;
    private boolean clear_down;
    private boolean confirm_down;


    /**
     * max 0 means no length limit when committing; time is the repeat window compared against the
     * t passed to update. latin true selects the A-Z layout.
     */
    public TextInput(int max, int time, boolean latin)
    {
        strBuf = "";
        cstr = "";
        // Overwritten by the time argument below.
        timeout = 1000;
        // Starts at a value that is not a button index from 0 to 9, so the first press begins a
        // new letter.
        last_key = 0xfde8;
        position = 0;
        active = false;
        displayChar = true;
        key1_down = false;
        key2_down = false;
        key3_down = false;
        key4_down = false;
        key5_down = false;
        key6_down = false;
        key7_down = false;
        key8_down = false;
        key9_down = false;
        key0_down = false;
        clear_down = false;
        confirm_down = false;


        // Index k holds the letters of key k + 1, and index 9 holds key 0.
        buttonStr = new String[10];

     if (!latin)
        {
            buttonStr[0] = "1[]!:/.,><%+?";//knopka 1
            // Each key string lists four escaped letters and then the key's own digit, so repeated
            // presses reach the digit last.
            buttonStr[1] = "\u0410\u0411\u0412\u0413" +
            "2";//knopka 2
            buttonStr[2] = "\u0414\u0415\u0416\u0417" +
            "3";//knopka 3
            buttonStr[3] = "\u0418\u0419\u041A\u041B" +
            "4";//knopka 4
            buttonStr[4] = "\u041C\u041D\u041E\u041F" +
            "5";//knopka 5
            buttonStr[5] = "\u0420\u0421\u0422\u0423" +
            "6";//knopka 6
            buttonStr[6] = "\u0424\u0425\u0426\u0427" +
                "7";//knopka 7
            buttonStr[7] = "\u0428\u0429\u042A\u042B" +
            "8";//knopka 8
            buttonStr[8] = "\u042C\u042D\u042E\u042F" + "9"; //knopka 9
            // Key 0 gives a space first, then the digit.
            buttonStr[9] = " 0";//knopka 0
        }
        else
        {
            buttonStr[0] = "1[]!:/.,><%+?";//knopka 1
            buttonStr[1] = "ABC2";//knopka 2
            buttonStr[2] = "DEF3";//knopka 3
            buttonStr[3] = "GHI4";//knopka 4
            buttonStr[4] = "JKL5";//knopka 5
            buttonStr[5] = "MNO6";//knopka 6
            buttonStr[6] = "PQRS7";//knopka 7
            buttonStr[7] = "TUV8";//knopka 8
            buttonStr[8] = "WXYZ9"; //knopka 9
            buttonStr[9] = " 0";//knopka 0
        }

        // A maxSymbols of 0 turns off every length check below.
        maxSymbols = max;
        timeout = time;

    }

    public final void draw(Graphics g, int x, int y, int anchor)
    {
        if(!active)
            return;
        if(displayChar)
        {
            // The cursor sits after the committed text only, before any pending letter, and
            // ignores the anchor.
            int x1 = x + BitmapFont.getWidth(cstr);
            g.setColor(0xffffff);
            g.drawLine(x1, y, x1, y + BitmapFont.getLineHeight());
        }
        // BitmapFont draws with its own Graphics from setGraphics, not with g; only the cursor
        // line uses g.
        BitmapFont.drawString(getString(), x, y, anchor);
    }

    public final void update(long t)
    {
        // On timeout, forget the last key so the next press starts a new letter, and commit the
        // pending letter if cstr is shorter than maxSymbols - 1. With maxSymbols 5 and four
        // committed chars, the letter stays pending.
        if(last_key_time + timeout < t)
        {
            last_key = -1;
            if(maxSymbols == 0 || maxSymbols - 1 > cstr.length())
            {
                cstr = cstr + strBuf;
                strBuf = "";
            }
        }
        // -2 means no digit this update; -1 is the value last_key takes for no key.
        int button =  -2;
        // Only one digit is taken per update, checked from key 1 to key 0; the other flags stay
        // set for later calls.
        if(key1_down)
        {
            button = 0;
            key1_down = false;
        } else
        if(key2_down)
        {
            button = 1;
            key2_down = false;
        } else
        if(key3_down)
        {
            button = 2;
            key3_down = false;
        } else
        if(key4_down)
        {
            button = 3;
            key4_down = false;
        } else
        if(key5_down)
        {
            button = 4;
            key5_down = false;
        } else
        if(key6_down)
        {
            button = 5;
            key6_down = false;
        } else
        if(key7_down)
        {
            button = 6;
            key7_down = false;
        } else
        if(key8_down)
        {
            button = 7;
            key8_down = false;
        } else
        if(key9_down)
        {
            button = 8;
            key9_down = false;
        } else
        if(key0_down)
        {
            button = 9;
            key0_down = false;
        }
        if(button >= 0)
        {
            // A new key commits the pending letter and starts at position 0. The same key, or any
            // key once cstr has reached maxSymbols - 1, advances position and wraps. Pressing key
            // 2 three times in the latin layout gives A, then B, then C.
            if(last_key != button && (maxSymbols == 0 || maxSymbols - 1 > cstr.length()))
            {
                position = 0;
                cstr = cstr + strBuf;
            } else
            {
                ++position;
                if(position >= buttonStr[button].length())
                    position = 0;
            }
            // The pending letter is the single char at position in the pressed key's string.
            strBuf = buttonStr[button].substring(position, position + 1);
            // Records the time so the next update can choose between cycling and timing out.
            last_key_time = t;
            last_key = button;
        }
        if(clear_down)
        {
            // Clear first drops the pending letter; only when none is pending does it remove the
            // last committed char.
            if(strBuf.length() > 0)
            {
                strBuf = "";
                position = 0;
                // Resetting last_key makes the next press start a new letter, even on the same
                // key.
                last_key = -1;
            } else
            if(cstr.length() > 0)
            {
                cstr = cstr.substring(0, cstr.length() - 1);
                position = 0;
                last_key = -1;
            }
            clear_down = false;
        }
        if(confirm_down)
        {
            // Confirm commits only within the window, and only while the text stays within
            // maxSymbols; after the window, the top of update has already tried to commit.
            if(last_key_time + timeout >= t && (maxSymbols == 0 || cstr.length() < maxSymbols))
            {
                cstr = cstr + strBuf;
                strBuf = "";
            }
            confirm_down = false;
        }
    }

    /**
     * The pending letter is hidden when adding it would exceed maxSymbols; max 0 has no limit.
     */
    public final String getString()
    {
        String x = cstr + strBuf;
        if(maxSymbols != 0 && x.length() > maxSymbols)
            return cstr;
        else
            return x;
    }

    public final boolean isEmpty()
    {
        // Checks committed text only; a pending letter alone still counts as empty.
        return cstr.length() == 0;
    }

    /**
     * KEY_NUM1 maps to button 0 and KEY_NUM0 to button 9; -6 and -8 or KEY_STAR clear, -7 or
     * KEY_POUND confirm. Flags wait for update.
     */
    public final void keyPressed(int keyCode)
    {
        // Presses are ignored while active is false, so no flags build up.
        if(!active)
            return;
        if(keyCode == Canvas.KEY_NUM1)
        {
            key1_down = true;
            return;
        }
        if(keyCode == Canvas.KEY_NUM2)
        {
            key2_down = true;
            return;
        }
        if(keyCode == Canvas.KEY_NUM3)
        {
            key3_down = true;
            return;
        }
        if(keyCode == Canvas.KEY_NUM4)
        {
            key4_down = true;
            return;
        }
        if(keyCode == Canvas.KEY_NUM5)
        {
            key5_down = true;
            return;
        }
        if(keyCode == Canvas.KEY_NUM6)
        {
            key6_down = true;
            return;
        }
        if(keyCode == Canvas.KEY_NUM7)
        {
            key7_down = true;
            return;
        }
        if(keyCode == Canvas.KEY_NUM8)
        {
            key8_down = true;
            return;
        }
        if(keyCode == Canvas.KEY_NUM9)
        {
            key9_down = true;
            return;
        }
        if(keyCode == Canvas.KEY_NUM0)
        {
            key0_down = true;
            return;
        }
        if(keyCode == -6 || keyCode == -8 || keyCode == Canvas.KEY_STAR)
        {
            clear_down = true;
            return;
        }
        if(keyCode == -7 || keyCode == Canvas.KEY_POUND)
        {
            confirm_down = true;
        }
    }

    public final void keyReleased(int keyCode)
    {
        // Releasing a key clears its flag, so a press and a release that both arrive between two
        // update calls leave no input.
        if(!active)
            return;
        if(keyCode == Canvas.KEY_NUM1)
        {
            key1_down = false;
            return;
        }
        if(keyCode == Canvas.KEY_NUM2)
        {
            key2_down = false;
            return;
        }
        if(keyCode == Canvas.KEY_NUM3)
        {
            key3_down = false;
            return;
        }
        if(keyCode == Canvas.KEY_NUM4)
        {
            key4_down = false;
            return;
        }
        if(keyCode == Canvas.KEY_NUM5)
        {
            key5_down = false;
            return;
        }
        if(keyCode == Canvas.KEY_NUM6)
        {
            key6_down = false;
            return;
        }
        if(keyCode == Canvas.KEY_NUM7)
        {
            key7_down = false;
            return;
        }
        if(keyCode == Canvas.KEY_NUM8)
        {
            key8_down = false;
            return;
        }
        if(keyCode == Canvas.KEY_NUM9)
        {
            key9_down = false;
            return;
        }
        if(keyCode == Canvas.KEY_NUM0)
        {
            key0_down = false;
            return;
        }
        if(keyCode == -6 || keyCode == -8 || keyCode == Canvas.KEY_STAR)
        {
            clear_down = false;
            return;
        }
        if(keyCode == -7 || keyCode == Canvas.KEY_POUND)
        {
            confirm_down = false;
        }
    }

    public final void reset()
    {
        // Clears both committed and pending text without changing active or displayChar.
        strBuf = "";
        cstr = "";
        last_key = -1;
        position = 0;
    }
}
