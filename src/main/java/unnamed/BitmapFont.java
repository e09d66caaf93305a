package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared static state for up to three fonts, indexed 0 to 2; setGraphics and loadFont must run
 * before drawing.
 */
public final class BitmapFont
{
    public static Image[] img = new Image[3]; //массив изображений шрифтов
    public static byte[][] glyphOffsets = new byte[3][]; //массив служебных данных шрифта (высоты и смещения символов)
    public static short[][] glyphRegions = new short[3][]; //массив областей символов на изображении шрифта (x, y, ширина, высота)
    public static int[] spaceSize = new int[3]; //массив для хранения размера пробела в шрифте
    public static int[] base_line = new int[3]; //массив для хранения базовой высоты шрифта
    public static int[] lineHeight = new int[3]; //массив высот строк, используется для рассчета высоты строчки
    public static String[] alphabet = new String[3]; //массив для хранения алфавита для шрифта
    public static int[] alphabet_len = new int[3]; //массив длин алфавита для каждого шрифта
    public static int current_font = 0; //шрифт, изображения символов которого сейчас отображаются
    private static int spacing = 0; //"дополнительное" расстояние между буквами
    private static int yspacing2 = 0; //"дополнительное" расстояние между строчками

    public static int[] spacing_array = new int[3]; //массив для хранения "дополнительного" расстояния между буквами
    public static int[] yspacing_array = new int[3]; //массив для хранения "дополнительного" расстояния между строчками

    public static int new_x = 0; //х координата области вывода текста
    public static int new_y = 0; //у координата области вывода текста
    public static int new_w = 0; //ширина области вывода текста
    public static int new_h = 0; //высота области вывода текста

     public static Graphics graphics; //объект графического класса

     public static int clipX = 0; //сохранённые границы отсечения холста
        public static int clipY = 0;
        public static int clipW = 200000;
        public static int clipH = 200000;

    public static boolean intersectClip = false; //если true, новая область отсечения пересекается с сохранённой, по умолчанию false

    public static byte tab = 4; //ширина табуляции в пробелах

    /**
     * regions holds four shorts per alphabet char (x, y, width, height); offsets holds base line
     * and line height at 0 and 1, then two draw offsets per char. Char 3 uses regions[12..15] and
     * offsets[8..9].
     */
    public static void loadFont(byte[] alphabetData, short[] regions, byte[] offsets, Image image, int index) //данные шрифта расскладываются по нескольким масивам
    {
        img[index] = image; //сохранение пришедшего изображения в массиве изображений под соответствующим индексом
        parseAlphabet(alphabetData, index); //разбор алфавита и размера пробела
        base_line[index] = offsets[0] & 0xff; //сохранение базовой высоты в массиве базовых высот под соответствующим индексом
        lineHeight[index] = offsets[1] & 0xff; //сохранение высоты строки в массиве высот строк под соответствующим индексом
        glyphRegions[index] = regions; //сохранение параметров шрифта в массиве параметров шрифта под соответствующим индексом
        glyphOffsets[index] = offsets; //сохранение служебных данных шрифта под соответствующим индексом
    }

    public static char getCuttedChar(byte c) //функция перекодировки байта в символ
    {
        if(c<0)
        {
            switch(c)//перекодировка отрицательных значений
            {
                default:
                {
                    return (char) (c - 64432);
                }
                case -88:
                {
                    return (char) (c + 9 - 64432);
                }
                case -72:
                {
                    return (char) (c + 73 - 64432);
                }
                case -71:
                {
                    return (char) (c + 7437 - 64432);
                }
            }
        }
        return (char) c;
    }

    private static void parseAlphabet(byte[] data, int index) //функция для хранения параметров шрифта
    {
        int i = 0;
        StringBuffer stringbuffer = new StringBuffer();
        // Layout: alphabet bytes up to a 13, one more byte that is skipped, then the space width
        // as ASCII digits up to another 13.
        for(; data[i] != 13; i++)
        {
            stringbuffer.append(getCuttedChar(data[i]));//заносит массив в строку при помощи функции перекодировки
        }

        alphabet[index] = new String(stringbuffer);//заносит полученную строку в массив алфавитов под соответствующим индексом
        alphabet_len[index] = alphabet[index].length();
        i++;
        spaceSize[index] = 0;
        for(i++; data[i] != 13; i++)//до символа перевода строки (13)
        {
            // Digits '1','2' give 12. A missing terminator throws ArrayIndexOutOfBoundsException.
            spaceSize[index] = 10 * spaceSize[index] + (data[i] - 48);//заносит информацию о размере пробела в массив под соответствующим индексом
        }

    }

    /**
     * Switching fonts also resets the extra spacing, discarding any setYSpacing value.
     */
    public static void setFont(int index)
    {
        current_font = index;
        spacing = spacing_array[index];
        yspacing2 = yspacing_array[index];
    }

    public static void setYSpacing(int i)//задание нового значения "дополнительного" расстояния между строчками
    {
        yspacing2 = i;
    }

    public static int getYSpacing2()//получение значения "дополнительного" расстояния между строчками
    {
        return yspacing2;
    }

    public static int getLineHeight()//получение высоты строчки
    {
        // The line height plus the extra line spacing; base_line[] is not used here.
        return lineHeight[current_font] + yspacing2;
    }

    public static void setGraphics(Graphics g)//установка графического класса рисующего шрифт
    {
        graphics = g;
    }

    private static void setClip(int x, int y, int w, int h)//установка границ холста рисующего шрифт
    {
        // With intersectClip set, the requested box is intersected with the saved clip; otherwise
        // it replaces it.
        if(intersectClip)
        {
        int newX = x < clipX ? clipX : x;
        int newW = ((clipX + clipW) - newX) < ((x + w) - newX) ? (clipX + clipW) - newX : (x + w) - newX;
        int newY = y < clipY ? clipY : y;
        int newH = ((clipY + clipH) - newY) < ((y + h) - newY) ? (clipY + clipH) - newY : (y + h) - newY;
        graphics.setClip(newX, newY, newW, newH);

        return;
        } else
        {
        graphics.setClip(x, y, w, h);
        return;
        }
    }

    private static int getDelta(char c)//ширина символа
    {
        if(c == ' ')
            return spaceSize[current_font];
        if(c == '\t')
            return tab * spaceSize[current_font];
        else
            //возвращаем ширину изображения символа
            return glyphRegions[current_font][index(c) * 4 + 2];
    }

    public static int getWidth(String s)
    {
        int i = 0;
        for(int j = 0; j < s.length(); j++)
        {
            //возвращаем ширину строки с учетом размера пробела и расстояния между буквами
            i += getDelta(s.charAt(j)) + spacing;
        }

        return i;
    }

    private static int index(int i)//индексация символов относительно строки символов
    {
        // Chars not in the alphabet draw and measure as the first glyph.
        int j = alphabet[current_font].indexOf(i);
        if(j < 0)
            return 0;
        else
            return j;
    }

    public static void drawString(String s, int x, int y, int anchor)//функция для отрисовки строки работающая совместно с графическим классом
    {
        // The clip is saved and restored around drawing; this also overwrites the shared clip
        // fields that setClip intersects against.
        clipX = graphics.getClipX();
        clipY = graphics.getClipY();
        clipW = graphics.getClipWidth();
        clipH = graphics.getClipHeight();
        int curX = x; //координата x текущей буквы
        int curY = y; //координата y строки
        // Vertical anchoring uses the line height.
        if((anchor & Graphics.HCENTER) != 0)
            curX -= getWidth(s) / 2;
        else
        if((anchor & Graphics.RIGHT) != 0)
            curX -= getWidth(s);
        if((anchor & Graphics.VCENTER) != 0)
            curY -= getLineHeight() / 2;
        else
        if((anchor & Graphics.BOTTOM) != 0)
            curY -= getLineHeight();
        for(int pos = 0; pos < s.length(); pos++)
        {
            char c = s.charAt(pos);//получаем текущий символ строки
            if(c == ' ' || c == '\t')
            {
                if(c == ' ')//если считанный символ является пробелом
                    curX += spaceSize[current_font] + spacing;//увеличиваем координату текущей буквы с учетом размера пробела и расстояния между буквами
                else
                if(c == '\t')
                    curX += tab * spaceSize[current_font] + spacing;
            } else
            //обычный символ
            {
                //получаем индекс символа в алфавите
                int charIndex = index(c);
                int regionIndex = 4 * charIndex;
                int offsetIndex = charIndex * 2;
                //отрисовываем участок изображения
                graphics.drawRegion(img[current_font], glyphRegions[current_font][regionIndex], glyphRegions[current_font][regionIndex + 1], glyphRegions[current_font][regionIndex + 2], glyphRegions[current_font][regionIndex + 3], 0, curX + glyphOffsets[current_font][offsetIndex + 2], curY + glyphOffsets[current_font][offsetIndex + 3], 0);
                // Glyph offsets only shift the drawing; the advance uses the region width.
                curX += glyphRegions[current_font][regionIndex + 2] + spacing;   //увеличиваем координату текущей буквы на отрисованный размер самой буквы с учетом расстояния между буквами
            }
        }

        //восстанавливаем границы отсечения
        graphics.setClip(clipX, clipY, clipW, clipH);
    }

    public static int getNumLines(String s, int width)
    {
        String parts[] = new String[2];
        int k = 0;
        parts[1] = s;
        // Counts split calls until no text is left; an empty string gives 0 lines.
        for(; parts[1].length() != 0; k++)
            split(parts, width);

        return k;
    }

    // отделяет от parts[1] первую строку шириной не более width и кладёт её в parts[0]
    private static void split(String parts[], int width)
    {
        int pos;
        int lineWidth = 0;
        int breakPos = 0;
        for(pos = 0; pos < parts[1].length() && parts[1].charAt(pos) == ' '; pos++);
        parts[1] = parts[1].substring(pos);
        boolean flag = false;
        for(pos = 0; pos < parts[1].length(); pos++)
        {
            char c = parts[1].charAt(pos);
            if(c == ' ')
                breakPos = pos;
            if(c == '\n')
            {
                breakPos = pos;
                flag = true;
                break;
            }
            if(c != ' ')
                lineWidth += glyphRegions[current_font][4 * index(parts[1].charAt(pos)) + 2] + spacing;
            else
                lineWidth += spaceSize[current_font] + spacing;
            // The char that overflows is not part of the line: with 4-pixel glyphs, spacing 1 and
            // width 10, "abc" yields "ab". The first char always is, so a line is never empty.
            if(lineWidth > width && pos > 0)
                break;
        }

        // With no space seen the word is cut at the overflow; otherwise the line ends at the last
        // space or newline, which is consumed. A newline at the start yields an empty line.
        if(pos >= parts[1].length())
        {
            parts[0] = parts[1];
            parts[1] = "";
        } else
        if(breakPos == 0 && !flag)
        {
            parts[0] = parts[1].substring(0, pos);
            parts[1] = parts[1].substring(pos);
        } else
        {
            parts[0] = parts[1].substring(0, breakPos);
            parts[1] = parts[1].substring(breakPos + 1);
        }
    }

    public static void setBox(int x, int y, int w, int h)
    {
        new_x = x;
        new_y = y;
        new_w = w;
        new_h = h;
    }

    /**
     * Draws text in lines of the setBox width, starting offsetY below its top; the caller's clip
     * comes back from locals because drawString overwrites the shared fields.
     */
    public static void drawWrappedString(String s, int offsetY, int anchor, boolean fullLinesOnly)
    {
        int lineX = new_x;
        int lineY = offsetY + new_y;
        int bottom = new_y + new_h;
        int savedX = clipX = graphics.getClipX();
        int savedY = clipY = graphics.getClipY();
        int savedW = clipW = graphics.getClipWidth();
        int savedH = clipH = graphics.getClipHeight();
        setClip(new_x, new_y, new_w, new_h);
        String parts[] = new String[2];
        parts[0] = "";
        parts[1] = s;
        // Horizontal anchors use the box: center adds half its width, right adds all of it.
        if((anchor & Graphics.HCENTER) != 0)
            lineX += new_w / 2;
        else
        if((anchor & Graphics.RIGHT) != 0)
            lineX += new_w;
        // Loops until the box bottom, not the end of text; once text runs out split keeps giving
        // empty lines. Lines above the box top still consume text. fullLinesOnly stops before a
        // line would cross the bottom; otherwise a partial last line is drawn and clipped.
        if(fullLinesOnly)
        {
            while(lineY + getLineHeight() <= bottom)
            {
                split(parts, new_w);
                if(lineY >= new_y)
                    drawString(parts[0], lineX, lineY, anchor);
                lineY += getLineHeight();
            }
        } else
        while(lineY <= bottom)
        {
            split(parts, new_w);
            if(lineY + getLineHeight() > new_y)
                drawString(parts[0], lineX, lineY, anchor);
            lineY += getLineHeight();
        }
        graphics.setClip(savedX, savedY, savedW, savedH);
    }
}
