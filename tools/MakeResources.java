import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Writes the game's data files into the build output from their readable sources:
 *
 *   java tools/MakeResources.java src/main/data target/classes
 *
 * uidata/*.txt become the .uid pages, event.txt becomes event and event_str, keys.txt becomes
 * game.key, images.txt lists the blank placeholder PNGs. Animdata (blank frames) and music (silent
 * MIDI clips) are placeholders made here. All containers are the game's own chunk format: one
 * byte (chunk count - 100), then per chunk an int length and its bytes.
 */
public class MakeResources {

    static File out;

    public static void main(String[] args) throws Exception {
        File data = new File(args[0]);
        out = new File(args[1]);
        for (File page : new File(data, "uidata").listFiles()) {
            if (page.getName().endsWith(".txt")) {
                write("uidata/" + page.getName().replace(".txt", ".uid"), page(lines(page)));
            }
        }
        byte[][][] events = events(lines(new File(data, "event.txt")));
        write("event", chunks(events[0]));
        write("event_str", chunks(events[1]));
        write("game.key", chunks(new byte[][] {keys(lines(new File(data, "keys.txt")))}));
        write("Animdata", chunks(new byte[][] {animData(155)}));
        byte[][] clips = new byte[8][];
        for (int i = 0; i < clips.length; i++) {
            clips[i] = silentMidi();
        }
        write("music", chunks(clips));
        byte[] png = blankPng();
        for (String line : lines(new File(data, "images.txt"))) {
            for (String path : expand(line)) {
                write(path, png);
            }
        }
    }

    static List<String> lines(File f) throws IOException {
        List<String> result = new ArrayList<>();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                result.add(line);
            }
        }
        return result;
    }

    static void write(String path, byte[] bytes) throws IOException {
        File f = new File(out, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(bytes);
        }
    }

    static byte[] chunks(byte[][] parts) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(parts.length - 100);
        for (byte[] p : parts) {
            d.writeInt(p.length);
            d.write(p);
        }
        return b.toByteArray();
    }

    /** Splits a line into words; "..." is one word (quotes removed), "" an empty one. */
    static List<String> words(String line) {
        List<String> w = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) {
            w.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return w;
    }

    /** "/a/[000-010].png" stands for /a/000.png to /a/010.png, the width kept. */
    static List<String> expand(String line) {
        List<String> paths = new ArrayList<>();
        Matcher m = Pattern.compile("\\[(\\d+)-(\\d+)\\]").matcher(line);
        if (!m.find()) {
            paths.add(line);
            return paths;
        }
        int from = Integer.parseInt(m.group(1)), to = Integer.parseInt(m.group(2));
        String format = "%0" + m.group(1).length() + "d";
        for (int i = from; i <= to; i++) {
            paths.addAll(expand(line.substring(0, m.start()) + String.format(format, i) + line.substring(m.end())));
        }
        return paths;
    }

    // ---- pages (.uid) ----

    /**
     * A page is mode 0 at the 240x320 design size. Each line is a record:
     *   Type x y w h name text label [key=value ...]
     * with Type Form, Label, Button or TextBox, and the keys index, bg (opaque fill), border
     * (visible border), color, selborder, selbg, img, simg, align, ialign.
     */
    static byte[] page(List<String> records) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeUTF("");
        d.writeByte(0);
        d.writeByte(0);
        d.writeShort(240);
        d.writeShort(320);
        int buttons = 0;
        for (String line : records) {
            List<String> w = words(line);
            String type = w.get(0);
            Map<String, String> o = new HashMap<>();
            for (String kv : w.subList(8, w.size())) {
                o.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            }
            boolean button = type.equals("Button");
            d.writeUTF(type);
            for (int i = 1; i <= 4; i++) {
                d.writeShort(Integer.parseInt(w.get(i)));
            }
            d.writeUTF(w.get(5));
            d.writeUTF(w.get(6));
            d.writeUTF(w.get(7));
            d.writeInt(color(o.get("bg"), 0));
            d.writeBoolean(!o.containsKey("bg"));
            d.writeBoolean(o.containsKey("border") || button);
            d.writeInt(color(o.get("border"), 0x808080));
            d.writeInt(color(o.get("color"), 0xffffff));
            d.writeInt(color(o.get("selborder"), 0xffff00));
            d.writeInt(color(o.get("selbg"), 0x3366cc));
            int index = type.equals("Form") ? 0 : button ? buttons++ : -1;
            d.writeShort(o.containsKey("index") ? Integer.parseInt(o.get("index")) : index);
            d.writeUTF(o.getOrDefault("img", ""));
            d.writeUTF(o.getOrDefault("simg", ""));
            d.writeShort(0);
            d.writeShort(0);
            d.writeByte(Integer.parseInt(o.getOrDefault("align", type.equals("TextBox") ? "0" : "1")));
            d.writeByte(Integer.parseInt(o.getOrDefault("ialign", "1")));
        }
        d.writeUTF("");
        return b.toByteArray();
    }

    static int color(String s, int dflt) {
        return s == null ? dflt : Integer.parseInt(s, 16);
    }

    // ---- scripts (event, event_str) ----

    /**
     * event.txt: "chunk" starts the next of the five chunks, "script" (a comment may follow) the next
     * script of it, "name:" marks a place. Instructions:
     *   B op n...          op, count, the bytes
     *   P op "s"...        op, count, pool indexes of the strings
     *   T op a b "s" [d]   ops 0/1: op, count, a, b, pool index, [d]
     *   J op place         op, the 2-byte offset from the end of the instruction
     *   profile a          op 24: op, count 1, a
     *   table place...     2-byte offsets from the end of the table
     * Strings go into the chunk's pool (event_str), one line each.
     */
    static byte[][][] events(List<String> lines) throws IOException {
        List<byte[]> code = new ArrayList<>();
        List<byte[]> pools = new ArrayList<>();
        List<List<String>> scripts = null;
        List<String> all = new ArrayList<>(lines);
        all.add("chunk");
        for (String line : all) {
            if (line.equals("chunk")) {
                if (scripts != null) {
                    List<String> pool = new ArrayList<>();
                    ByteArrayOutputStream c = new ByteArrayOutputStream();
                    c.write(scripts.size());
                    for (List<String> s : scripts) {
                        byte[] body = script(s, pool);
                        c.write(body.length >> 8);
                        c.write(body.length);
                        c.write(body);
                    }
                    code.add(c.toByteArray());
                    StringBuilder text = new StringBuilder();
                    for (String s : pool) {
                        text.append(s).append('\n');
                    }
                    pools.add(text.toString().getBytes(StandardCharsets.UTF_8));
                }
                scripts = new ArrayList<>();
            } else if (line.startsWith("script")) {
                scripts.add(new ArrayList<>());
            } else {
                scripts.get(scripts.size() - 1).add(line);
            }
        }
        return new byte[][][] {code.toArray(new byte[0][]), pools.toArray(new byte[0][])};
    }

    /** Two passes: the first finds the places, the second writes the offsets to them. */
    static byte[] script(List<String> lines, List<String> pool) throws IOException {
        Map<String, Integer> places = new HashMap<>();
        byte[] body = null;
        for (int pass = 0; pass < 2; pass++) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            for (String line : lines) {
                List<String> w = words(line);
                String kind = w.get(0);
                if (kind.endsWith(":")) {
                    places.put(kind.substring(0, kind.length() - 1), b.size());
                } else if (kind.equals("B")) {
                    d.writeByte(Integer.parseInt(w.get(1)));
                    d.writeByte(w.size() - 2);
                    for (String n : w.subList(2, w.size())) {
                        d.writeByte(Integer.parseInt(n));
                    }
                } else if (kind.equals("P")) {
                    d.writeByte(Integer.parseInt(w.get(1)));
                    d.writeByte(w.size() - 2);
                    for (String s : w.subList(2, w.size())) {
                        d.writeInt(intern(pool, s));
                    }
                } else if (kind.equals("T")) {
                    d.writeByte(Integer.parseInt(w.get(1)));
                    d.writeByte(w.size() - 2);
                    d.writeByte(Integer.parseInt(w.get(2)));
                    d.writeByte(Integer.parseInt(w.get(3)));
                    d.writeInt(intern(pool, w.get(4)));
                    if (w.size() > 5) {
                        d.writeByte(Integer.parseInt(w.get(5)));
                    }
                } else if (kind.equals("J")) {
                    d.writeByte(Integer.parseInt(w.get(1)));
                    d.writeShort(places.getOrDefault(w.get(2), 0) - (b.size() + 2));
                } else if (kind.equals("profile")) {
                    d.writeByte(24);
                    d.writeByte(1);
                    d.writeByte(Integer.parseInt(w.get(1)));
                } else if (kind.equals("table")) {
                    int end = b.size() + 2 * (w.size() - 1);
                    for (String place : w.subList(1, w.size())) {
                        d.writeShort(places.getOrDefault(place, end) - end);
                    }
                } else {
                    throw new IllegalArgumentException("unknown line: " + line);
                }
            }
            body = b.toByteArray();
        }
        return body;
    }

    static int intern(List<String> pool, String s) {
        if (!pool.contains(s)) {
            pool.add(s);
        }
        return pool.indexOf(s);
    }

    // ---- game.key ----

    /**
     * keys.txt: "code C bit" adds a device key code to the table (slots 1..n); "slot S bit" sets a
     * fixed slot (12 '#', 13 '*', 14..23 the digits 0..9). Unlisted slots map to bit 0.
     */
    static byte[] keys(List<String> lines) {
        List<Integer> codes = new ArrayList<>();
        byte[] map = new byte[24];
        for (String line : lines) {
            List<String> w = words(line);
            int bit = Integer.parseInt(w.get(2));
            if (w.get(0).equals("code")) {
                codes.add(Integer.parseInt(w.get(1)));
                map[codes.size()] = (byte) bit;
            } else {
                map[Integer.parseInt(w.get(1))] = (byte) bit;
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0);
        b.write(codes.size());
        for (int c : codes) {
            b.write(c);
        }
        b.write(0);
        b.write(1);
        b.write(0);
        b.write(map.length);
        b.write(map, 0, map.length);
        return b.toByteArray();
    }

    // ---- placeholders ----

    /** No regions, frame 0 with no parts, and n sequences of one step showing frame 0. */
    static byte[] animData(int n) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(0);
        d.writeShort(1);
        d.writeShort(0);
        d.writeShort(n);
        for (int i = 0; i < n; i++) {
            d.writeShort(2);
            d.writeShort(1);
            d.writeShort(0);
        }
        return b.toByteArray();
    }

    /** A type-0 standard MIDI file whose one track holds only its end. */
    static byte[] silentMidi() {
        return new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xff, 0x2f, 0};
    }

    static byte[] blankPng() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), "png", b);
        return b.toByteArray();
    }
}
