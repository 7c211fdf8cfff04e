/*
 * main copies every zip entry into a temporary archive, sending the compiled table to arsc and
 * binary XML entries to xml, and then moves that archive over the original. Both walkers step from
 * chunk to chunk by each chunk's size field and pass every field that holds an id through swap.
 * pkg also exchanges the first two type-name offsets and the id bytes of the type chunks, so names
 * and entries move along with the references. Last, each R.java under the second argument has its
 * id literals rewritten by a regex.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Build step: swaps the resource type ids 1 and 2 of the app's package (0x7f) in an aapt-made resources.ap_ and in the
 * R.java files aapt generated. Debian's aapt always gives attr the type id 1, while the code fixes an anim id at
 * 0x7f01xxxx; public.xml pins that anim at 0x7f02xxxx and this swap puts it where the code expects it.
 * Usage: java build/SwapTypeIds.java target/resources.ap_ target/r
 */
public class SwapTypeIds {

    /**
     * Example: 0x7f010005 becomes 0x7f020005 and 0x7f020005 becomes 0x7f010005. 0x01010000 keeps
     * its value because its top byte is not 0x7f, and any other type byte is returned unchanged.
     * Applying swap twice gives back the input.
     */
    static int swap(int ref) {
        if ((ref >>> 24) != 0x7f) return ref;
        int type = (ref >> 16) & 0xff;
        if (type == 1) return (ref & 0xff00ffff) | 0x20000;
        if (type == 2) return (ref & 0xff00ffff) | 0x10000;
        return ref;
    }

    /**
     * Absolute get and put read and write the little-endian int in place and leave the buffer's
     * position untouched.
     */
    static void swapAt(ByteBuffer b, int pos) {
        b.putInt(pos, swap(b.getInt(pos)));
    }

    /** A Res_value at pos: size(2) res0(1) dataType(1) data(4). */
    static void swapValue(ByteBuffer b, int pos) {
        // Only the reference-like data types hold a resource id; any other value, such as a plain
        // integer that happens to look like 0x7f01xxxx, is left alone.
        int dataType = b.get(pos + 3) & 0xff;
        // TYPE_REFERENCE, TYPE_ATTRIBUTE, TYPE_DYNAMIC_REFERENCE, TYPE_DYNAMIC_ATTRIBUTE
        if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08) swapAt(b, pos + 4);
    }

    static void arsc(ByteBuffer b) {
        // The table header's own size gives where the first child chunk starts, and end is the
        // total size stored in the header.
        int headerSize = b.getShort(2) & 0xffff;
        int end = b.getInt(4);
        for (int pos = headerSize; pos < end; pos += b.getInt(pos + 4)) {
            // Only a 0x0200 chunk whose id field equals 0x7f is patched, so any other package in
            // the table keeps its ids.
            if (b.getShort(pos) == 0x0200 && b.getInt(pos + 8) == 0x7f) pkg(b, pos);
        }
    }

    static void pkg(ByteBuffer b, int start) {
        int headerSize = b.getShort(start + 2) & 0xffff;
        int end = start + b.getInt(start + 4);
        // The offset skips the 8-byte chunk header, the 4-byte id checked in arsc and a 256-byte
        // block, and it is relative to the package start.
        int typeStrings = start + b.getInt(start + 8 + 4 + 256);
        // string pool: header(28) then the offsets of its strings; type name i is type id i + 1
        int offsets = typeStrings + (b.getShort(typeStrings + 2) & 0xffff);
        // Exchanging the first two string offsets gives type id 1 the name that type id 2 had,
        // which matches the id bytes swapped below.
        int first = b.getInt(offsets);
        b.putInt(offsets, b.getInt(offsets + 4));
        b.putInt(offsets + 4, first);
        // Children start after the package header, so the two string pools are visited as well,
        // but they match neither chunk type and are skipped.
        for (int pos = start + headerSize; pos < end; pos += b.getInt(pos + 4)) {
            int type = b.getShort(pos);
            if (type == 0x0202 || type == 0x0201) {
                int id = b.get(pos + 8) & 0xff;
                // 3 - id maps 1 to 2 and 2 to 1.
                if (id == 1 || id == 2) b.put(pos + 8, (byte) (3 - id));
            }
            // Only 0x0201 chunks carry entries whose values need patching.
            if (type == 0x0201) typeChunk(b, pos);
        }
    }

    static void typeChunk(ByteBuffer b, int pos) {
        // The entry count is read at offset 12 and the start of entry data at offset 16, both from
        // the chunk start; the per-entry offset table follows the header.
        int headerSize = b.getShort(pos + 2) & 0xffff;
        int count = b.getInt(pos + 12);
        int entriesStart = pos + b.getInt(pos + 16);
        for (int i = 0; i < count; i++) {
            int off = b.getInt(pos + headerSize + i * 4);
            // -1 (0xFFFFFFFF) marks an entry that is absent from this chunk.
            if (off == -1) continue;
            int e = entriesStart + off;
            int size = b.getShort(e) & 0xffff;
            int flags = b.getShort(e + 2) & 0xffff;
            // Flag bit 0 marks a map entry: the int at offset 8 is patched as a parent id, offset
            // 12 holds the record count, and 12-byte records (an id, then a Res_value) start at e
            // + size.
            if ((flags & 1) != 0) {
                swapAt(b, e + 8); // parent
                int n = b.getInt(e + 12);
                for (int m = 0, p = e + size; m < n; m++, p += 12) {
                    swapAt(b, p); // attribute name
                    swapValue(b, p + 4);
                }
            } else {
                // A plain entry is followed directly by a single Res_value.
                swapValue(b, e + size);
            }
        }
    }

    static void xml(ByteBuffer b) {
        // This is the same size-driven chunk walk as arsc, starting after the document header.
        int end = b.getInt(4);
        for (int pos = b.getShort(2) & 0xffff; pos < end; pos += b.getInt(pos + 4)) {
            int type = b.getShort(pos);
            if (type == 0x0180) {
                // This chunk is a flat array of 4-byte ids after its 8-byte header, and every one
                // up to the chunk's end is swapped.
                for (int p = pos + 8; p < pos + b.getInt(pos + 4); p += 4) swapAt(b, p);
            } else if (type == 0x0102) {
                // ext lies past the element's node header. Its fields at offsets 8, 10 and 12 give
                // the attribute start (relative to ext), the attribute size and the attribute
                // count, and each attribute's Res_value begins 12 bytes into it.
                int ext = pos + (b.getShort(pos + 2) & 0xffff);
                int attrStart = b.getShort(ext + 8) & 0xffff;
                int attrSize = b.getShort(ext + 10) & 0xffff;
                int attrCount = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < attrCount; i++) swapValue(b, ext + attrStart + i * attrSize + 12);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        // args[0] is the archive to patch; args[1] is the directory that is searched recursively
        // for R.java.
        Path apk = Paths.get(args[0]);
        Path tmp = Paths.get(args[0] + ".tmp");
        // Entries go to a separate file first, so an exception leaves the original archive
        // untouched and the temporary file behind.
        try (ZipFile in = new ZipFile(apk.toFile());
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (Enumeration<? extends ZipEntry> en = in.entries(); en.hasMoreElements(); ) {
                ZipEntry e = en.nextElement();
                byte[] data;
                try (InputStream is = in.getInputStream(e)) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    is.transferTo(bos);
                    data = bos.toByteArray();
                }
                // Patching writes into data itself, so the bytes written below are the changed
                // ones.
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                // Only the entry named resources.arsc goes to arsc. Other .xml entries go to xml
                // only when they are longer than 8 bytes and start with 0x0003, which keeps
                // plain-text XML out of the binary walk.
                if (e.getName().equals("resources.arsc")) arsc(b);
                else if (e.getName().endsWith(".xml") && data.length > 8 && b.getShort(0) == 0x0003) xml(b);
                // A fresh entry is built so the old sizes and CRC, which no longer match the
                // patched bytes, are not carried over.
                ZipEntry o = new ZipEntry(e.getName());
                o.setMethod(e.getMethod());
                // ZipOutputStream needs size, compressed size and CRC before a STORED entry is
                // written. Patching keeps the length but changes the CRC, so all three come from
                // data.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    o.setSize(data.length);
                    o.setCompressedSize(data.length);
                    o.setCrc(crc.getValue());
                }
                out.putNextEntry(o);
                out.write(data);
                out.closeEntry();
            }
        }
        // The original is replaced only after the new archive has been fully written and closed.
        Files.move(tmp, apk, java.nio.file.StandardCopyOption.REPLACE_EXISTING);

        // Example: 0x7f010003 becomes 0x7f020003 and 0x7f02abcd becomes 0x7f01abcd; literals with
        // any other type digit do not match.
        Pattern ref = Pattern.compile("0x7f0([12])([0-9a-fA-F]{4})");
        List<Path> rFiles;
        try (Stream<Path> s = Files.walk(Paths.get(args[1]))) {
            // The paths are collected into a list first, so the walk's stream is closed before any
            // file is rewritten.
            rFiles = s.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList());
        }
        for (Path p : rFiles) {
            String src = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
            Matcher m = ref.matcher(src);
            // The replacement text holds only hex digits, so nothing in it needs quoting for
            // appendReplacement.
            StringBuffer sb = new StringBuffer();
            while (m.find()) m.appendReplacement(sb, "0x7f0" + (m.group(1).equals("1") ? "2" : "1") + m.group(2));
            m.appendTail(sb);
            Files.write(p, sb.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
