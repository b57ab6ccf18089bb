package com.landeza.emotionmake.gif;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.Vector;

/**
 * android 中对 gif 的解析
 */
public class GifDecoder {
    /**
     * Holds one data sub-block. 256 bytes is enough because a sub-block's size byte is at most
     * 255.
     */
    protected byte[] block = new byte[256]; // current data block
    protected int blockSize = 0; // block size

    // last graphic control extension info
    protected int
            disposalMethod = 0, // 1=leave in place, 2=restore to bg, 3=restore to prev
    lastDisposalMethod = 0;
    protected boolean hasTransparency = false; // transparent color if given
    protected int
            delay = 0, // delay in milliseconds
    transparentIndex; // transparent color index

    protected InputStream input; //输入流
    /**
     * 0 means no error, 1 means a format or read failure, 2 means null input. decode() returns
     * this value.
     */
    protected int status; // 解析状态

    protected int
            frameCount; //帧数

    protected Vector<GifFrame> frames; // 每帧集合
    protected int
            logicalWidth,
            logicalHeight;
    protected int bgColor;
    protected int lastBgColor;

    protected int
            bgColorIndex;

    protected byte[] pixelStack;

    protected byte[] suffixTable;

    protected short[] prefixTable;

    protected byte[] indexBuffer;

    protected int
            globalColorTableSize;

    protected int[] activeColorTable;

    // global color table used
    protected boolean hasGlobalColorTable;
    // local color table size
    protected int localColorTableSize;
    // use local color table
    protected boolean hasLocalColorTable;

    protected int[] globalColorTable;

    protected int[] localColorTable;

    protected int
            frameX,
            frameY,
            frameWidth,
            frameHeight,
            lastX,
            lastY,
            lastWidth,
            lastHeight;
    protected Bitmap currentImage, lastImage;
    protected boolean interlace;

    /**
     * 返回当前图片是否有异常
     */
    protected boolean hasError() {
        return status != 0;
    }

    /**
     * Returns null for any index outside 0..frameCount-1.
     */
    public Bitmap getFrame(int n) {
        if (n < 0 || n >= frameCount) {
            return null;
        }
        return frames.elementAt(n).image;
    }

    /**
     * 返回所有带延时信息的帧Bitmap数组
     */
    public GifFrame[] getFrames() {
        // Null only before the first decode(), since reset() always creates the list.
        return frames != null ? frames.toArray(new GifFrame[0]) : null;
    }

    protected void reset() {
        status = 0;
        frameCount = 0;
        frames = new Vector<>();
        globalColorTable = null;
        localColorTable = null;
    }

    /**
     * At end of stream this returns -1 without setting status; only an exception sets status to 1.
     */
    protected int readByte() {
        int curByte = 0;
        try {
            curByte = input.read();
        } catch (Exception e) {
            status = 1;
        }
        return curByte;
    }

    /**
     * 解码GIF数据, 接受InputStream
     */
    public int decode(InputStream inputStream) {
        reset();
        if (inputStream != null) {
            input = inputStream;
            readHeader(); //获取头部数据
            if (!hasError()) { //当前状态没错
                readContents(); //去获取每张图片对应的数据
                if (frameCount < 0) //数据异常
                    status = 1;
            }
        } else { //未取到数据
            status = 2;
        }

        // The caller's stream is closed in every outcome, so it cannot be reused after decoding.
        if(inputStream != null){
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return status;
    }

    /**
     * Reads a size byte, then that many bytes into block, and returns the count read. A size of 0
     * (terminator) or -1 (end of stream) reads nothing and returns 0. A short read sets status to
     * 1.
     */
    protected int readBlock() {
        blockSize = readByte();
        int n = 0;
        if (blockSize > 0) {
            try {
                int count;
                while (n < blockSize) {
                    // read() may return fewer bytes than requested, so the loop continues until
                    // the block is full or the stream ends.
                    count = input.read(block, n, blockSize - n);
                    if (count == -1){
                        break;
                    }
                    n += count;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (n < blockSize) {
                status = 1;
            }
        }
        return n;
    }

    /**
     * 根据当前颜色大小去读取颜色表数据
     */
    protected int[] readColorTable(int ncolors) {
        int nbytes = 3 * ncolors;
        int[] tab = null;
        byte[] c = new byte[nbytes]; //读取三层通道的原始数据
        int n = 0;
        try {
            // read() may return fewer bytes than requested, so reading goes on until the table is
            // full or the stream ends.
            int count;
            while (n < nbytes && (count = input.read(c, n, nbytes - n)) > 0) {
                n += count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (n < nbytes) { //数据异常
            status = 1;
        } else {
            // Always 256 entries, so any 8-bit index is in range. Entries past ncolors stay 0,
            // which setPixels treats as "leave pixel unchanged".
            tab = new int[256]; // max size to avoid bounds checks
            int i = 0;
            int j = 0;
            while (i < ncolors) {
                int r = c[j++] & 0xff;
                int g = c[j++] & 0xff;
                int b = c[j++] & 0xff;
                // Packs RGB into opaque ARGB. For example, bytes 0x12, 0x34, 0x56 give 0xFF123456.
                // A real colour is therefore never 0.
                tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return tab;
    }

    /**
     * LZW-decodes one colour index per pixel, in stored row order, into indexBuffer. Codes are
     * taken least-significant bit first. Their width starts at dataSize+1 bits and grows to at
     * most 12 bits (4096 table entries).
     */
    protected void decodeImageData() {
        int npix = frameWidth * frameHeight;

        int in = -1;

        int bi = 0, top = 0;
        int data, code;

        if (indexBuffer == null || indexBuffer.length < npix) {
            indexBuffer = new byte[npix]; // create new pixel array
        }
        if (prefixTable == null) prefixTable = new short[4096];
        if (suffixTable == null) suffixTable = new byte[4096];
        if (pixelStack == null) pixelStack = new byte[4097];

        // 初始化解码表
        data = readByte();

        int dataSize = data;
        // A dataSize above 11 would need codes wider than 12 bits.
        if (dataSize < 0 || dataSize > 11) {
            status = 1;
            return;
        }
        // For example, dataSize 8 gives clear 256, end 257, first free code 258, 9-bit codes and
        // mask 511.
        int clear = 1 << dataSize;

        int end_of_information = clear + 1;
        int available = clear + 2;
        int old_code = -1;
        int code_size = dataSize + 1;
        int code_mask = (1 << code_size) - 1;

        int bits = 0;
        int bitBuffer = 0;
        int blockRemaining = 0;
        int block_pointer = 0;

        // Codes below clear stand for their own single index.
        for (code = 0; code < clear; code++) {
            prefixTable[code] = 0;
            suffixTable[code] = (byte) code;
        }

        // Decode
        int i = 0;
        while (i < npix) {
            if (top == 0) {
                if (bits < code_size) {
                    // 位数不够时再读入一个字节
                    if (blockRemaining == 0) {
                        blockRemaining = readBlock();
                        if (blockRemaining <= 0) {
                            break;
                        }
                        block_pointer = 0;
                    }
                    // New bytes go above the bits already held, so each code is taken from the low
                    // end of bitBuffer.
                    bitBuffer += (block[block_pointer] & 0xff) << bits;
                    bits += 8;
                    block_pointer++;
                    blockRemaining--;
                    continue;
                }
                data = bitBuffer & code_mask;
                bitBuffer >>= code_size;
                bits -= code_size;
                // A code past the next free slot cannot be valid. Decoding stops there, and the
                // remaining pixels are zeroed below.
                if (data > available || data == end_of_information) {
                    break;
                }
                if (data == clear) {
                    code_size = dataSize + 1;
                    code_mask = (1 << code_size) - 1;
                    available = clear + 2;
                    old_code = -1;
                    continue;
                }
                // The first code after a clear is output directly and creates no table entry.
                if (old_code == -1) {
                    pixelStack[top] = suffixTable[data];
                    top++;
                    old_code = in = data;
                    continue;
                }
                code = data;
                // The code is not yet in the table: its string is the previous string plus that
                // string's first index.
                if (data == available) {
                    pixelStack[top] = (byte) in;
                    top++;
                    data = old_code;
                }
                // The prefix chain yields indices last-first, so they are stacked and popped one
                // per pixel below.
                while (data > clear) {
                    pixelStack[top] = suffixTable[data];
                    top++;
                    data = prefixTable[data];
                }
                in = suffixTable[data] & 0xff;
                pixelStack[top] = (byte) in;
                top++;
                // A full table of 4096 entries takes no new ones; later codes are read at 12 bits
                // from the entries it holds until a clear code.
                if (available < 4096) {
                    prefixTable[available] = (short) old_code;
                    suffixTable[available] = (byte) in;
                    available++;
                    // When the next free code no longer fits, the code width grows. For example,
                    // reaching 512 with 9-bit codes gives 10 bits and mask 1023 (511+512).
                    if ((available & code_mask) == 0 && available < 4096) {
                        code_size++;
                        code_mask += available;
                    }
                }
                old_code = code;
            }

            top--;
            indexBuffer[bi++] = pixelStack[top];
            i++;
        }

        // Clear missing pixels
        for (; bi < npix; bi++) {
            indexBuffer[bi] = 0; // clear missing pixels
        }
    }

    /**
     * 读取图片相关的数值信息并对其进行设置
     */
    protected void readLogicalScreen() {
        logicalWidth = readShort();
        logicalHeight = readShort();
        int packed = readByte();
        hasGlobalColorTable = (packed & 0x80) != 0;
        // The table holds 2^(n+1) colours: n = 7 gives 256, n = 0 gives 2.
        globalColorTableSize = 2 << (packed & 7);
        bgColorIndex = readByte();
        readByte(); // pixel aspect ratio
    }

    /**
     * 读取GIF文件头
     */
    protected void readHeader() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            id.append((char) readByte());
        }
        // Only the "GIF" prefix is checked; the version characters are not.
        if (!id.toString().toUpperCase().startsWith("GIF")) {
            status = 1;
            return;
        }
        readLogicalScreen(); //获取一些相关的图片参数
        if (hasGlobalColorTable && !hasError()) { //存在有效数据，获取颜色表及背景色
            globalColorTable = readColorTable(globalColorTableSize); //根据当前的颜色大小去得到相应的颜色表
            if (globalColorTable != null && bgColorIndex >= 0 && bgColorIndex < globalColorTable.length) {
                bgColor = globalColorTable[bgColorIndex]; //图片的背景颜色
            }
        }
    }

    protected void readContents() {
        // read GIF file content blocks
        boolean done = false;
        // A stream that ends without a terminator reads -1, which falls to default and sets status
        // to 1.
        while (!(done || hasError())) {
            int code = readByte();
            switch (code) {
                case 0x2C: // image separator
                    readImage();
                    break;
                case 0x21: // extension
                    code = readByte();
                    switch (code) {
                        case 0xf9: // graphics control extension
                            readGraphicControl();
                            break;
                        case 0xff: // application extension
                            readBlock();
                            String app = "";
                            // The application identifier is the first 11 bytes of the block just
                            // read.
                            for (int i = 0; i < 11; i++) {
                                app += (char) block[i];
                            }
                            if (app.equals("NETSCAPE2.0")) {
                                readNetscapeExt();
                            } else
                                skip(); // don't care
                            break;
                        default: // uninteresting extension
                            skip();
                    }
                    break;
                case 0x3b: // terminator
                    done = true;
                    break;
                case 0x00: // bad byte, but keep going and see what happens
                    break;
                default:
                    status = 1;
            }
        }
    }

    /**
     * 读取图片并对生成的图片数值进行设置,取生成对应图片
     */
    protected void readImage() {
        frameX = readShort(); // (sub)image position & size
        frameY = readShort();
        frameWidth = readShort();
        frameHeight = readShort();

        // Rejects a frame outside the logical screen, and any screen whose pixel count overflows
        // int, before buffers are sized from them. Negative values from a truncated readShort also
        // fail here.
        if (logicalWidth <= 0 || logicalHeight <= 0
                || (long) logicalWidth * logicalHeight > Integer.MAX_VALUE
                || frameX < 0 || frameY < 0 || frameWidth < 0 || frameHeight < 0
                || frameX + frameWidth > logicalWidth
                || frameY + frameHeight > logicalHeight) {
            status = 1;
            return;
        }

        int packed = readByte();
        hasLocalColorTable = (packed & 0x80) != 0; // 1 - local color table flag
        interlace = (packed & 0x40) != 0; // 2 - interlace flag
        // 3 - sort flag
        // 4-5 - reserved
        localColorTableSize = 2 << (packed & 7); // 6-8 - local color table size

        if (hasLocalColorTable) { // read table
            activeColorTable = localColorTable = readColorTable(localColorTableSize);
        } else {
            activeColorTable = globalColorTable; // 使用全局颜色表
            // The background counts as transparent when its index is this frame's transparent
            // index.
            if (bgColorIndex == transparentIndex) {
                bgColor = 0;
            }
        }
        if (activeColorTable == null) {
            status = 1; // no color table defined
        }

        if (hasError()) {
            return;
        }

        // An out-of-range transparent index disables transparency instead of failing the frame.
        if (transparentIndex < 0 || transparentIndex >= activeColorTable.length) {
            hasTransparency = false;
        }
        int save = 0;
        // The transparent entry is set to 0 so setPixels leaves those pixels as disposal left
        // them. It is restored after the frame is built.
        if (hasTransparency) {
            save = activeColorTable[transparentIndex];
            activeColorTable[transparentIndex] = 0; // set transparent color if specified
        }

        decodeImageData(); // decode pixel data
        skip(); //跳过剩余的数据块

        if (hasError()) {
            return;
        }

        // Incremented before setPixels, which uses frameCount - 2 for disposal method 3.
        frameCount++;
        // create new image to receive frame data
        currentImage = Bitmap.createBitmap(logicalWidth, logicalHeight, Bitmap.Config.RGB_565);

        setPixels(); // transfer pixel data to image
        frames.addElement(new GifFrame(currentImage, delay)); // add image to frame

        if (hasTransparency) {
            activeColorTable[transparentIndex] = save;
        }
        resetFrame();

    }

    /**
     * 读取2字节(16位)数据
     */
    protected int readShort() {
        // Little-endian: bytes 0x10, 0x01 give 272. If the first byte is -1 (end of stream), the
        // result is -1.
        return readByte() | (readByte() << 8);
    }

    /**
     * 读取 Graphic Control Extension
     */
    protected void readGraphicControl() {
        readByte(); // block size
        int packed = readByte(); // packed fields
        // Disposal method is in bits 2–4. Unspecified (0) is treated as 1, meaning keep the frame
        // in place.
        disposalMethod = (packed & 0x1c) >> 2; // disposal method
        if (disposalMethod == 0) {
            disposalMethod = 1; // elect to keep old image if discretionary
        }
        hasTransparency = (packed & 1) != 0;
        // The field is in hundredths of a second, so 5 gives 50 ms.
        delay = readShort() * 10; // delay in milliseconds
        transparentIndex = readByte(); // transparent color index
        readByte(); // block terminator
    }

    /**
     * 跳过当前数据块 byte[]
     */
    protected void skip() {
        do {
            readBlock();
        } while ((blockSize > 0) && !hasError());
    }

    /**
     * 读取netscape 拓展应用
     * Netscape application extension
     */
    protected void readNetscapeExt() {
        // Consumes sub-blocks up to the terminator so the next block code lines up.
        skip();
    }

    /**
     * Saves this frame's rectangle and disposal method for drawing the next frame. Per-frame
     * control values are then cleared, so a frame without a control extension gets delay 0 and no
     * transparency.
     */
    protected void resetFrame() {
        lastDisposalMethod = disposalMethod;
        lastX = frameX;
        lastY = frameY;
        lastWidth = frameWidth;
        lastHeight = frameHeight;
        lastImage = currentImage;
        lastBgColor = bgColor;

        disposalMethod = 0;
        hasTransparency = false;
        delay = 0;
        localColorTable = null;
    }

    protected void setPixels() {
        // get previous pixels
        int[] bitmapData = new int[logicalWidth * logicalHeight];
        // fill in starting image contents based on last image's dispose code
        if (lastDisposalMethod > 0) {
            // Method 3 restores the frame before the previous one, at index frameCount-3. For
            // example, drawing the 4th frame starts from frame index 1. With fewer earlier frames,
            // the frame starts blank.
            if (lastDisposalMethod == 3) {
                // 上上一帧
                int n = frameCount - 2;
                if (n > 0) {
                    lastImage = getFrame(n - 1);
                } else {
                    lastImage = null;
                }
            }
            // copy pixels from previous image
            if (lastImage != null) {
                lastImage.getPixels(bitmapData, 0, logicalWidth, 0, 0, logicalWidth, logicalHeight);

                // Method 2 fills the previous frame's rectangle with the background colour, or
                // with 0 when this frame has transparency.
                if (lastDisposalMethod == 2) {
                    // fill last image rect area with background color
                    int c = 0;
                    if (!hasTransparency) {
                        c = lastBgColor;
                    }
                    for (int i = 0; i < lastHeight; i++) {
                        int n1 = (lastY + i) * logicalWidth + lastX;
                        int n2 = n1 + lastWidth;
                        for (int k = n1; k < n2; k++) {
                            bitmapData[k] = c;
                        }
                    }
                }
            }
        }

        // Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every 4th
        // from 2, then every 2nd from 1. For example, height 8 gives rows 0,4,2,6,1,3,5,7.
        int pass = 1;  // interlace pass
        int inc = 8;   // interlace increment
        int iline = 0; // interlace line
        for (int i = 0; i < frameHeight; i++) {
            int line = i;
            if (interlace) {
                // A pass whose first row lies past a short frame is skipped, so a height of 2
                // goes from pass 1 straight to pass 4.
                while (iline >= frameHeight) {
                    pass++;
                    switch (pass) {
                        case 2:
                            iline = 4;
                            break;
                        case 3:
                            iline = 2;
                            inc = 4;
                            break;
                        case 4:
                            iline = 1;
                            inc = 2;
                            break;
                        default:
                            break;
                    }
                }
                line = iline;
                iline += inc;
            }
            line += frameY;
            // Rows below the screen are dropped, and each row is clipped at the right edge.
            if (line < logicalHeight) {
                int k = line * logicalWidth;
                int dx = k + frameX; // start of line in dest
                int dlim = dx + frameWidth; // end of dest line
                if ((k + logicalWidth) < dlim) {
                    dlim = k + logicalWidth; // past dest edge
                }
                // The source row is i in stored order even when interlaced; only the destination
                // row is remapped.
                int sx = i * frameWidth; // start of line in source
                while (dx < dlim) {
                    // map color and insert in destination
                    int index = (indexBuffer[sx++]) & 0xff;
                    int c = activeColorTable[index];
                    // Colour 0 is transparent or unused, so the pixel keeps its previous content.
                    if (c != 0) {
                        bitmapData[dx] = c;
                    }
                    dx++;
                }
            }
        }

        // RGB_565 has no alpha channel, so pixels left at 0 show as black.
        currentImage = Bitmap.createBitmap(bitmapData, logicalWidth, logicalHeight, Bitmap.Config.RGB_565);
    }

}
