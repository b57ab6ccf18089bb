package com.landeza.emotionmake.gif;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * GIF89a 单帧编码器. 每帧写入各自的输出流, 由调用方按顺序拼接并补上结束符 0x3B.
 */
public class GifEncoder {

    private OutputStream out;
    private boolean firstFrame;
    /**
     * -1 leaves out the loop extension unless setRepeat is called.
     */
    private int repeat = -1;
    private int delay; // 1/100 s

    // LZW bit packing into 255-byte sub-blocks
    private final byte[] block = new byte[255];
    private int blockLen;
    private int bitBuf;
    private int bitCount;

    /**
     * 设置输出流; first 为 true 时 addFrame 先写文件头
     */
    public boolean start(OutputStream os, boolean first) {
        out = os;
        firstFrame = first;
        return os != null;
    }

    /**
     * 循环次数: 0 为无限循环, -1 为不写循环扩展
     */
    public void setRepeat(int iter) {
        repeat = iter;
    }

    /**
     * 帧延时, 单位毫秒 (GIF 中按 1/100 秒保存)
     */
    public void setDelay(int ms) {
        // Rounded to hundredths of a second and held to 16 bits: 100 ms gives 10, 4 ms gives 0, 5
        // ms gives 1.
        delay = Math.max(0, Math.min(65535, Math.round(ms / 10f)));
    }

    /**
     * 编码一帧; 失败返回 false
     */
    public boolean addFrame(Bitmap bitmap) {
        if (out == null || bitmap == null) {
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Unused entries stay 0, yet all 256 are written, since the local table size is fixed at
        // 256.
        int[] palette = new int[256];
        byte[] indices = quantize(pixels, palette);
        try {
            if (firstFrame) {
                writeHeader(w, h);
                firstFrame = false;
            }
            // Graphic control extension: no transparency.
            out.write(new byte[]{0x21, (byte) 0xf9, 4, 0});
            writeShort(delay);
            // Transparent index 0 and the block terminator.
            out.write(new byte[]{0, 0});
            // Image descriptor covering the screen, with a 256-entry local colour table.
            out.write(0x2c);
            writeShort(0);
            writeShort(0);
            writeShort(w);
            writeShort(h);
            // Local colour table present, size 2^(7+1) = 256 entries.
            out.write(0x87);
            for (int c : palette) {
                // write(int) keeps only the low 8 bits, so the shifts pick out red, green and
                // blue.
                out.write(c >> 16);
                out.write(c >> 8);
                out.write(c);
            }
            writeLzw(indices);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 刷新输出流. 不写 GIF 结束符 0x3B, 由拼接各帧的调用方负责.
     */
    public boolean finish() {
        if (out == null) {
            return false;
        }
        try {
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void writeHeader(int w, int h) throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        // Logical screen descriptor: no global colour table, 8-bit colour resolution.
        writeShort(w);
        writeShort(h);
        // Packed 0x70: no global table, colour resolution bits all set; background index and
        // aspect ratio 0.
        out.write(new byte[]{0x70, 0, 0});
        if (repeat >= 0) {
            out.write(new byte[]{0x21, (byte) 0xff, 11});
            out.write("NETSCAPE2.0".getBytes("US-ASCII"));
            // Sub-block of length 3, id 1, followed by the loop count.
            out.write(new byte[]{3, 1});
            writeShort(repeat);
            out.write(0);
        }
    }

    private void writeShort(int v) throws IOException {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    /**
     * 颜色量化: 按每通道 5 位分桶统计, 用中位切分 (median cut) 得到至多 256 色 (盒内平均色),
     * 每个桶再映射到最近的调色板颜色.
     */
    private static byte[] quantize(int[] pixels, int[] palette) {
        // 32768 = 32^3 buckets, one per 5-bit red, green, blue triple.
        int[] count = new int[32768];
        long[] sum = new long[32768 * 3];
        for (int p : pixels) {
            int b = bucket(p);
            count[b]++;
            sum[b * 3] += (p >> 16) & 0xff;
            sum[b * 3 + 1] += (p >> 8) & 0xff;
            sum[b * 3 + 2] += p & 0xff;
        }
        // Used buckets; while a box is split they carry a sort key above the low 15 bits.
        long[] ids = new long[32768];
        int m = 0;
        for (int b = 0; b < 32768; b++) {
            if (count[b] > 0) {
                ids[m++] = b;
            }
        }
        // Box i is ids[from[i] .. to[i]). The box with the widest channel is cut at its
        // pixel-weighted median until there are 256 boxes or no box can be cut.
        int[] from = new int[256];
        int[] to = new int[256];
        to[0] = m;
        int n = m > 0 ? 1 : 0;
        while (n < 256) {
            int best = -1, bestRange = 0, bestShift = 0;
            for (int i = 0; i < n; i++) {
                // Shifts 0, 5 and 10 pick the blue, green and red fields of a bucket.
                for (int shift = 0; shift <= 10; shift += 5) {
                    int lo = 31, hi = 0;
                    for (int j = from[i]; j < to[i]; j++) {
                        // The mask keeps a sort key above bit 14 out of the channel value.
                        int v = (int) (ids[j] >> shift) & 31;
                        lo = Math.min(lo, v);
                        hi = Math.max(hi, v);
                    }
                    // Strictly greater, so a box whose channels all have zero range is never cut;
                    // when no box can be cut, best stays -1.
                    if (hi - lo > bestRange) {
                        bestRange = hi - lo;
                        best = i;
                        bestShift = shift;
                    }
                }
            }
            if (best < 0) {
                break;
            }
            int s = from[best], e = to[best];
            long total = 0;
            for (int j = s; j < e; j++) {
                // Puts the chosen channel above the bucket bits, so sorting orders by that channel
                // with the bucket breaking ties.
                ids[j] = (ids[j] >> bestShift & 31) << 15 | (ids[j] & 0x7fff);
                total += count[(int) (ids[j] & 0x7fff)];
            }
            Arrays.sort(ids, s, e);
            int k = s;
            long acc = count[(int) (ids[k] & 0x7fff)];
            // k + 2 < e leaves at least one bucket for the upper box, and k starts at s, so both
            // halves are non-empty; the lower half grows until it holds half the pixels.
            while (k + 2 < e && acc * 2 < total) {
                k++;
                acc += count[(int) (ids[k] & 0x7fff)];
            }
            to[best] = k + 1;
            from[n] = k + 1;
            to[n] = e;
            n++;
        }
        for (int i = 0; i < n; i++) {
            long c = 0, r = 0, g = 0, bl = 0;
            for (int j = from[i]; j < to[i]; j++) {
                int b = (int) (ids[j] & 0x7fff);
                c += count[b];
                r += sum[b * 3];
                g += sum[b * 3 + 1];
                bl += sum[b * 3 + 2];
            }
            // c is never 0, because only buckets with pixels enter ids.
            palette[i] = (int) (r / c) << 16 | (int) (g / c) << 8 | (int) (bl / c);
        }
        // Each bucket is mapped once, by its mean colour, to the nearest palette entry.
        int[] map = new int[32768];
        Arrays.fill(map, -1);
        byte[] indices = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int b = bucket(pixels[i]);
            if (map[b] < 0) {
                int c = count[b];
                int mean = (int) (sum[b * 3] / c) << 16 | (int) (sum[b * 3 + 1] / c) << 8
                        | (int) (sum[b * 3 + 2] / c);
                map[b] = nearest(mean, palette, n);
            }
            // At most 255 entries, so the index fits a byte and is read back with & 0xff.
            indices[i] = (byte) map[b];
        }
        return indices;
    }

    private static int bucket(int p) {
        // Top 5 bits of red, green and blue, e.g. 0xFF8040 gives 31 << 10 | 16 << 5 | 8 = 32264.
        return ((p >> 9) & 0x7c00) | ((p >> 6) & 0x3e0) | ((p >> 3) & 0x1f);
    }

    private static int nearest(int c, int[] palette, int n) {
        int best = 0;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            int dr = ((c >> 16) & 0xff) - ((palette[i] >> 16) & 0xff);
            int dg = ((c >> 8) & 0xff) - ((palette[i] >> 8) & 0xff);
            int db = (c & 0xff) - (palette[i] & 0xff);
            // Squared RGB distance, at most 3 * 255^2, which fits an int; ties keep the lower
            // index.
            int d = dr * dr + dg * dg + db * db;
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return best;
    }

    /**
     * LZW 压缩: 最小码长 8, 码宽 9 到 12 位, 低位在前打包到 255 字节的数据子块.
     */
    private void writeLzw(byte[] indices) throws IOException {
        // With minimum code size 8, codes 0 to 255 are the indices themselves, then clear and end.
        final int clear = 256;
        final int end = 257;
        // Open-addressing table: key (prefix << 8 | index) + 1, value its code.
        int[] keys = new int[8192];
        short[] codes = new short[8192];
        int width = 9;
        int next = 258;
        blockLen = 0;
        bitBuf = 0;
        bitCount = 0;

        out.write(8);
        writeCode(clear, width);
        int prefix = indices.length > 0 ? indices[0] & 0xff : 0;
        for (int i = 1; i < indices.length; i++) {
            int k = indices[i] & 0xff;
            int key = (prefix << 8 | k) + 1;
            // The unsigned shift keeps the top 13 bits, giving slots 0 to 8191.
            int slot = (key * 0x9e3779b1) >>> 19;
            while (keys[slot] != 0 && keys[slot] != key) {
                slot = (slot + 1) & 8191;
            }
            if (keys[slot] == key) {
                prefix = codes[slot];
                continue;
            }
            // The longest string already in the table is emitted as its code.
            writeCode(prefix, width);
            // The decoder runs one entry behind the encoder, so clearing when the encoder's next
            // code is 4095 clears both tables before either fills.
            if (next < 4095) {
                keys[slot] = key;
                codes[slot] = (short) next;
                // Code 512 is the first that needs 10 bits, so the width grows as it is added;
                // clearing before 4095 keeps it at most 12.
                if (next == 1 << width) {
                    width++;
                }
                next++;
            } else {
                writeCode(clear, width);
                Arrays.fill(keys, 0);
                width = 9;
                next = 258;
            }
            // The index that broke the match starts the next string.
            prefix = k;
        }
        writeCode(prefix, width);
        // The decoder adds an entry for this last code too, which may widen the end code.
        if (next == 1 << width) {
            width++;
        }
        writeCode(end, width);
        // Leftover bits go out zero-padded in a last byte.
        if (bitCount > 0) {
            putByte(bitBuf);
        }
        flushBlock();
        // A zero-length sub-block ends the image data.
        out.write(0);
    }

    private void writeCode(int code, int width) throws IOException {
        // Codes are packed low bit first; at most 7 leftover bits plus a 12-bit code stay within
        // the int.
        bitBuf |= code << bitCount;
        bitCount += width;
        while (bitCount >= 8) {
            putByte(bitBuf);
            bitBuf >>>= 8;
            bitCount -= 8;
        }
    }

    private void putByte(int b) throws IOException {
        block[blockLen++] = (byte) b;
        // Data sub-blocks hold at most 255 bytes, each preceded by its length.
        if (blockLen == 255) {
            flushBlock();
        }
    }

    private void flushBlock() throws IOException {
        if (blockLen > 0) {
            out.write(blockLen);
            out.write(block, 0, blockLen);
            blockLen = 0;
        }
    }

}
