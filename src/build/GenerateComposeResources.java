/*
 * Reads the strings.xml of each default or language folder, Base64-encodes every text into sorted
 * records, and writes one .cvr file per folder while noting each record's byte offset and length.
 * Those items are grouped by string name across all folders, and the Kotlin generator turns them
 * into accessors in sorted name order. A name with no text in the default folder stops the run
 * before any Kotlin is written, but by then the .cvr files are already on disk.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stands in for the Compose Gradle plugin's string steps, which cannot run in a Maven build: turns
 * {@code values[-lang]/strings.xml} into {@code strings.commonMain.cvr} files on the classpath and
 * writes the {@code Res.string.*} accessors, 100 per {@code StringN.commonMain.kt} file, each with its
 * {@code _collectCommonMainStringNResources} collector.
 *
 * <p>Usage: {@code java GenerateComposeResources.java <composeResources dir> <resources out dir> <kotlin out dir>}
 */
public class GenerateComposeResources {
    static final String PACKAGE = "evvirel.videodelay.ui.resources";
    static final String PREFIX = "composeResources/" + PACKAGE + "/";
    static final String CVR = "strings.commonMain.cvr";
    static final int CHUNK = 100;

    /** One record of a .cvr file: where its line starts, its length without the newline, its Base64 text. */
    record Item(String folder, String language, long offset, long size, String data) {}

    public static void main(String[] args) throws Exception {
        Path source = Path.of(args[0]);
        Path resourcesOut = Path.of(args[1]).resolve(PREFIX);
        Path kotlinOut = Path.of(args[2]).resolve(PACKAGE.replace('.', '/'));
        // name -> items, one per language folder holding it
        Map<String, List<Item>> items = new TreeMap<>();
        List<Path> folders;
        try (var list = Files.list(source)) {
            // Only "values" or "values-" followed by two or three lowercase letters pass, so
            // folders with region or other qualifiers are skipped. Sorting keeps the order of the
            // folders, and so the order of items per name, the same from run to run.
            folders = list.filter(p -> p.getFileName().toString().matches("values(-[a-z]{2,3})?")).sorted().toList();
        }
        for (Path folder : folders) {
            String name = folder.getFileName().toString();
            // A null language marks the default folder.
            String language = name.equals("values") ? null : name.substring("values-".length());
            List<String> records = new ArrayList<>();
            for (Map.Entry<String, String> e : readStrings(folder.resolve("strings.xml")).entrySet()) {
                records.add("string|" + e.getKey() + "|"
                    + Base64.getEncoder().encodeToString(e.getValue().getBytes(StandardCharsets.UTF_8)));
            }
            // Records sort as whole strings, which is not always name order: "string|a|…" comes
            // after "string|a_b|…" because '|' (124) is greater than '_' (95).
            records.sort(null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write("version:0\n".getBytes(StandardCharsets.UTF_8));
            for (String line : records) {
                byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
                // Base64 text never holds '|', so the last '|' is always the separator, even when
                // a name contains one.
                String key = line.substring("string|".length(), line.lastIndexOf('|'));
                String data = line.substring(line.lastIndexOf('|') + 1);
                items.computeIfAbsent(key, k -> new ArrayList<>())
                    .add(new Item(name, language, out.size(), bytes.length, data));
                out.write(bytes);
                out.write('\n');
            }
            Path cvr = resourcesOut.resolve(name).resolve(CVR);
            Files.createDirectories(cvr.getParent());
            Files.write(cvr, out.toByteArray());
        }
        for (Map.Entry<String, List<Item>> e : items.entrySet()) {
            if (e.getValue().stream().noneMatch(i -> i.language() == null)) {
                throw new IllegalStateException("string '" + e.getKey() + "' has no text in values/");
            }
        }
        Files.createDirectories(kotlinOut);
        List<String> names = new ArrayList<>(items.keySet());
        // For example, 250 names give String0 (names 0–99), String1 (100–199) and String2
        // (200–249); with no names, no Kotlin file is written.
        for (int chunk = 0; chunk * CHUNK < names.size(); chunk++) {
            List<String> part = names.subList(chunk * CHUNK, Math.min(names.size(), (chunk + 1) * CHUNK));
            Files.writeString(kotlinOut.resolve("String" + chunk + ".commonMain.kt"), accessors(chunk, part, items));
        }
    }

    /** The texts of one strings.xml, by name, as the plugin reads them (DOM text, then its escapes). */
    static Map<String, String> readStrings(Path xml) throws Exception {
        Map<String, String> texts = new TreeMap<>();
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.toFile())
            .getDocumentElement().getElementsByTagName("string");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            // getElementsByTagName also finds nested string elements, and put returns the earlier
            // text, so the same name twice in one file is rejected.
            if (texts.put(e.getAttribute("name"), unescape(e.getTextContent())) != null) {
                throw new IllegalStateException(xml + ": '" + e.getAttribute("name") + "' is defined twice");
            }
        }
        return texts;
    }

    /** {@code \n}, {@code \t}, {@code \\uXXXX} and {@code \\} become the characters; nothing else is unescaped. */
    static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A trailing lone backslash, or one before any other character, is kept as is, and the
            // next character goes through the loop normally.
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(i + 1);
                if (n == 'n') { b.append('\n'); i++; continue; }
                if (n == 't') { b.append('\t'); i++; continue; }
                if (n == '\\') { b.append('\\'); i++; continue; }
                if (n == 'u' && i + 5 < s.length() && s.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
                    b.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                    i += 5;
                    continue;
                }
            }
            b.append(c);
        }
        return b.toString();
    }

    static String accessors(int chunk, List<String> names, Map<String, List<Item>> items) {
        StringBuilder k = new StringBuilder();
        k.append("@file:OptIn(InternalResourceApi::class)\n\n")
            .append("package ").append(PACKAGE).append("\n\n")
            .append("import org.jetbrains.compose.resources.InternalResourceApi\n")
            .append("import org.jetbrains.compose.resources.LanguageQualifier\n")
            .append("import org.jetbrains.compose.resources.ResourceContentHash\n")
            .append("import org.jetbrains.compose.resources.ResourceItem\n")
            .append("import org.jetbrains.compose.resources.StringResource\n\n")
            .append("private const val MD: String = \"").append(PREFIX).append("\"\n");
        for (String name : names) {
            // Items sorted by path, so "values-fr/" comes before "values/".
            List<Item> sorted = items.get(name).stream()
                .sorted((a, b) -> (a.folder() + "/").compareTo(b.folder() + "/")).toList();
            int hash = 0;
            // The hash combines the Base64 text of every language in sorted order with
            // String.hashCode, wrapping on overflow, so editing any translation changes it.
            for (Item item : sorted) hash = hash * 31 + item.data().hashCode();
            k.append("\n@ResourceContentHash(").append(hash).append(")\n")
                .append("internal val Res.string.").append(name).append(": StringResource by lazy {\n")
                .append("      StringResource(\"string:").append(name).append("\", \"").append(name).append("\", setOf(\n");
            for (Item item : sorted) {
                k.append("        ResourceItem(setOf(")
                    .append(item.language() == null ? "" : "LanguageQualifier(\"" + item.language() + "\"), ")
                    .append("), \"${MD}").append(item.folder()).append('/').append(CVR).append("\", ")
                    .append(item.offset()).append(", ").append(item.size()).append("),\n");
            }
            k.append("      ))\n    }\n");
        }
        k.append("\n@InternalResourceApi\n")
            .append("internal fun _collectCommonMainString").append(chunk)
            .append("Resources(map: MutableMap<String, StringResource>) {\n");
        // The chunk's collector registers each of its accessors under its string name.
        for (String name : names) {
            k.append("  map.put(\"").append(name).append("\", Res.string.").append(name).append(")\n");
        }
        return k.append("}\n").toString();
    }
}
