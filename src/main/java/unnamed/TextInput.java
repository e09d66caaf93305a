package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Multi-tap entry: each digit key cycles through its buttonStr letters. The letter being chosen
 * sits in strBuf, committed text in cstr.
 */
public final class TextInput
{
    public String[] buttonStr;
    public String strBuf;
    private String cstr;
    private int timeout;
    private int last_key;
    private long last_key_time;
    private int position;
    private int maxSymbols;
    public boolean active;
    public boolean displayChar;
    private boolean a_down;
    private boolean b_down;
    private boolean c_down;
    private boolean d_down;
    private boolean e_down;
    private boolean f_down;
    private boolean g_down;
    private boolean h_down;
    private boolean i_down;
    private boolean j_down;
    private boolean k_down;
    private boolean l_down;


    /**
     * max 0 means no length limit when committing; time is the repeat window compared against the
     * t passed to update. lng true selects the A-Z layout.
     */
    public TextInput(int max, int time, boolean lng)
    {
        strBuf = new String("");
        cstr = new String("");
        timeout = 1000;
        // Matches no button index 0..9, so the first press starts a new letter.
        last_key = 0xfde8;
        position = 0;
        active = false;
        displayChar = true;
        a_down = false;
        b_down = false;
        c_down = false;
        d_down = false;
        e_down = false;
        f_down = false;
        g_down = false;
        h_down = false;
        i_down = false;
        j_down = false;
        k_down = false;
        l_down = false;


        buttonStr = new String[10];

     if (!lng)
        {
            buttonStr[0] = "1[]!:/.,><%+?";//knopka 1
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

        cstr = "";
        strBuf = "";
        last_key = 0xfde8;
        position = 0;


        maxSymbols = max;
        timeout = time;

    }

    public final void draw(Graphics g, int x, int y, int anchor)
    {
        if(!active)
            return;
        if(displayChar)
        {
            // The cursor sits after the committed text, before the pending letter.
            int x1 = x + BitmapFont.getWidth(cstr);
            int y1 = y;
            g.setColor(0xffffff);
            g.drawLine(x1, y1, x1, y + BitmapFont.getBase_line());
        }
        BitmapFont.drawString(getString(), x, y, anchor);
    }

    public final void update(long t)
    {
        // After the window passes, the pending letter commits if there is room: with max 10, while
        // cstr has fewer than 9 chars.
        if(last_key_time + (long)timeout < t)
        {
            last_key = -1;
            if(maxSymbols == 0 || maxSymbols - 1 > cstr.length())
            {
                cstr = cstr + strBuf;
                strBuf = "";
            }
        }
        int count =  -2;
        // At most one digit is handled per update, checked from key 1 to key 0.
        if(a_down)
        {
            count = 0;
            a_down = false;
        } else
        if(b_down)
        {
            count = 1;
            b_down = false;
        } else
        if(c_down)
        {
            count = 2;
            c_down = false;
        } else
        if(d_down)
        {
            count = 3;
            d_down = false;
        } else
        if(e_down)
        {
            count = 4;
            e_down = false;
        } else
        if(f_down)
        {
            count = 5;
            f_down = false;
        } else
        if(g_down)
        {
            count = 6;
            g_down = false;
        } else
        if(h_down)
        {
            count = 7;
            h_down = false;
        } else
        if(i_down)
        {
            count = 8;
            i_down = false;
        } else
        if(j_down)
        {
            count = 9;
            j_down = false;
        }
        if(count >= 0)
        {
            // A different key commits the pending letter and starts at its first letter; the same
            // key within the window moves to the next. On "ABC2": A, B, C, 2, A.
            if(last_key != count && (maxSymbols == 0 || maxSymbols - 1 > cstr.length()))
            {
                position = 0;
                cstr = cstr + strBuf;
            } else
            {
                ++position;
                if(position >= buttonStr[count].length())
                    position = 0;
            }
            strBuf = buttonStr[count].substring(position, position + 1);
            last_key_time = t;
            last_key = count;
        }
        if(k_down)
        {
            // Clear first drops the pending letter, and only with none pending deletes the last
            // committed char.
            if(strBuf.length() > 0)
            {
                strBuf = "";
                position = 0;
                last_key = -1;
            } else
            if(cstr.length() > 0)
            {
                cstr = cstr.substring(0, cstr.length() - 1);
                position = 0;
                last_key = -1;
            }
            k_down = false;
        }
        if(l_down)
        {
            // Confirm commits only within the window, and only while the text stays within
            // maxSymbols; after the window, the top of update has already tried to commit.
            if(last_key_time + (long)timeout >= t && (maxSymbols == 0 || cstr.length() < maxSymbols))
            {
                cstr = cstr + strBuf;
                strBuf = "";
            }
            l_down = false;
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
            return cstr + strBuf;
    }

    public final boolean isEmpty()
    {
        // Ignores the pending letter.
        return cstr.length() == 0;
    }

    /**
     * Codes 48-57 are the digit keys (Canvas KEY_NUM0..KEY_NUM9); '1' maps to index 0 and '0' to
     * index 9. 42 and 35 are KEY_STAR and KEY_POUND. Flags wait for update.
     */
    public final void keyPressed(int keyCode)
    {
        if(!active)
            return;
        if(keyCode == 49)
        {
            a_down = true;
            return;
        }
        if(keyCode == 50)
        {
            b_down = true;
            return;
        }
        if(keyCode == 51)
        {
            c_down = true;
            return;
        }
        if(keyCode == 52)
        {
            d_down = true;
            return;
        }
        if(keyCode == 53)
        {
            e_down = true;
            return;
        }
        if(keyCode == 54)
        {
            f_down = true;
            return;
        }
        if(keyCode == 55)
        {
            g_down = true;
            return;
        }
        if(keyCode == 56)
        {
            h_down = true;
            return;
        }
        if(keyCode == 57)
        {
            i_down = true;
            return;
        }
        if(keyCode == 48)
        {
            j_down = true;
            return;
        }
        if(keyCode == -6 || keyCode == -8 || keyCode == 42)
        {
            k_down = true;
            return;
        }
        if(keyCode == -7 || keyCode == 35)
        {
            l_down = true;
            return;
        } else
        {
            return;
        }
    }

    /**
     * A release before the next update clears the flag, so that press is never handled.
     */
    public final void keyReleased(int keyCode)
    {
        if(!active)
            return;
        if(keyCode == 49)
        {
            a_down = false;
            return;
        }
        if(keyCode == 50)
        {
            b_down = false;
            return;
        }
        if(keyCode == 51)
        {
            c_down = false;
            return;
        }
        if(keyCode == 52)
        {
            d_down = false;
            return;
        }
        if(keyCode == 53)
        {
            e_down = false;
            return;
        }
        if(keyCode == 54)
        {
            f_down = false;
            return;
        }
        if(keyCode == 55)
        {
            g_down = false;
            return;
        }
        if(keyCode == 56)
        {
            h_down = false;
            return;
        }
        if(keyCode == 57)
        {
            i_down = false;
            return;
        }
        if(keyCode == 48)
        {
            j_down = false;
            return;
        }
        if(keyCode == -6 || keyCode == -8 || keyCode == 42)
        {
            k_down = false;
            return;
        }
        if(keyCode == -7 || keyCode == 35)
        {
            l_down = false;
            return;
        } else
        {
            return;
        }
    }

    public final void reset()
    {
        strBuf = "";
        cstr = "";
        last_key = -1;
        position = 0;
    }
}
