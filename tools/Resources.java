/*
 * Merges the two AAR lists into one ordered list and unpacks each AAR. It then collects every
 * library's macros before rewriting any res folder, because a file in one library may use a macro
 * from another. The rewritten folders, a generated values folder and the app's res go to a single
 * aapt run, and the R.txt from that run supplies the ids for each library's R class. Static state
 * links the steps: main sets base and target first, and attrs grows over all rewrites, so the AAR
 * order decides whose attr definition survives.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build step: unpacks the resolved AARs (classes into target/classes or target/test-classes, resources
 * rewritten into a form Android 10's aapt accepts), runs aapt once for the app and writes each library's
 * R class with the ids of the app's symbol table.
 * Arguments: project dir, build dir, framework-res.apk.
 */
public class Resources {
    static Path base, target;
    /**
     * Maps a macro name to its trimmed body. putIfAbsent keeps the first definition in AAR order
     * when two libraries define the same name.
     */
    static final Map<String, String> macros = new HashMap<>();
    /**
     * Holds the attr names already defined by an earlier rewritten file or library. A later
     * definition of one of these names is removed or reduced to a bare reference.
     */
    static final Set<String> attrs = new HashSet<>();

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]);
        target = Paths.get(args[1]);
        Path framework = Paths.get(args[2]);
        // The test list may repeat main entries. The merge keeps first-seen order with no
        // duplicates, and an AAR's classes go to target/classes only when it is in the main list.
        List<Path> main = list("aars-main.txt"), all = list("aars-test.txt");
        List<Path> aars = new ArrayList<>(main);
        for (Path p : all) if (!aars.contains(p)) aars.add(p);
        List<Path> dirs = new ArrayList<>();
        for (Path aar : aars) dirs.add(unpack(aar, main.contains(aar) ? "classes" : "test-classes"));
        // Must run for every library before the rewrite loop, since inlineMacros looks names up in
        // the shared map.
        for (Path dir : dirs) collectMacros(dir.resolve("res"));
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework.toString(),
                "-J", target.resolve("generated-sources/r").toString(), "-F", target.resolve("resources.ap_").toString(),
                "--output-text-symbols", target.toString(), "-S", base.resolve("src/main/res").toString()));
        // aapt takes a res root, so the values folder is written under res-fixes and that parent
        // is passed with -S. The file declares android_lStar, the name that rewriteValues gives
        // android:lStar inside styleables, along with the pinned app ids.
        Path fixes = target.resolve("res-fixes/values");
        Files.createDirectories(fixes);
        Files.writeString(fixes.resolve("values.xml"),
                "<resources><attr name=\"android_lStar\" format=\"float\"/>" + fixedIds() + "</resources>\n");
        cmd.add("-S");
        cmd.add(fixes.getParent().toString());
        for (Path dir : dirs) {
            Path res = dir.resolve("res"), fixed = dir.resolve("res-fixed");
            // Libraries with no res folder, or with only empty folders, add no -S. The old
            // res-fixed is deleted first because rewrite copies non-XML files without
            // REPLACE_EXISTING, and that copy would fail on a leftover file.
            if (!Files.isDirectory(res) || isEmpty(res)) continue;
            deleteTree(fixed);
            rewrite(res, fixed);
            cmd.add("-S");
            cmd.add(fixed.toString());
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A");
            cmd.add(base.resolve("src/main/assets").toString());
        }
        // The -J output folder must exist before aapt writes into it.
        Files.createDirectories(target.resolve("generated-sources/r"));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A failed run stops here, before writeLibraryRs reads the target/R.txt that
        // --output-text-symbols produces.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        writeLibraryRs(dirs);
    }

    /** The ids the app's layouts declare, each with the value AppResources.ResourceIds gives it. */
    static String fixedIds() throws IOException {
        // Takes every decimal "public static final int name = value;" in AppResources.java, not
        // only the fields of one nested class. Only ids that some layout declares with @+id and
        // that this map also names are pinned; aapt assigns all other ids.
        Map<String, String> known = new HashMap<>();
        Matcher m = Pattern.compile("public static final int (\\w+) = (\\d+);")
                .matcher(Files.readString(base.resolve("src/main/java/com/welrotec/intutracksct/AppResources.java")));
        while (m.find()) known.put(m.group(1), m.group(2));
        Set<String> ids = new TreeSet<>();
        Path res = base.resolve("src/main/res");
        if (Files.isDirectory(res))
            try (Stream<Path> s = Files.walk(res)) {
                // The parent-folder test covers qualified folders such as layout-land. The TreeSet
                // drops an id declared in several layouts and sorts the output.
                for (Path f : s.filter(x -> x.getParent().getFileName().toString().startsWith("layout")).collect(Collectors.toList())) {
                    Matcher id = Pattern.compile("@\\+id/(\\w+)").matcher(Files.readString(f));
                    while (id.find()) if (known.containsKey(id.group(1))) ids.add(id.group(1));
                }
            }
        StringBuilder sb = new StringBuilder();
        // The public element fixes aapt's value for the id. For example, 2131230800 becomes
        // 0x7f080050, so the id in R matches the constant in AppResources.
        for (String id : ids)
            sb.append("<item type=\"id\" name=\"").append(id).append("\"/><public type=\"id\" name=\"").append(id)
                    .append("\" id=\"0x").append(Integer.toHexString(Integer.parseInt(known.get(id)))).append("\"/>");
        return sb.toString();
    }

    /**
     * A missing or blank list file gives an empty list. Entries are split on the platform path
     * separator, for example ':' on Linux.
     */
    static List<Path> list(String name) throws IOException {
        Path f = target.resolve(name);
        if (!Files.exists(f)) return List.of();
        String s = Files.readString(f).trim();
        if (s.isEmpty()) return List.of();
        return Arrays.stream(s.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
    }

    /**
     * The AAR's file name, minus .aar, names its folder under target/aars. The .done stamp is
     * written last, so a finished unpack is reused as it is, while an interrupted one is wiped and
     * redone.
     */
    static Path unpack(Path aar, String classesDir) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = target.resolve("aars").resolve(name);
        Path stamp = dir.resolve(".done");
        if (Files.exists(stamp)) return dir;
        deleteTree(dir);
        unzip(aar, dir, null);
        Path classes = target.resolve(classesDir);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(x -> x.toString().endsWith(".jar")).forEach(jars::add); }
        for (Path jar : jars) unzip(jar, classes, e -> e.endsWith(".class"));
        Files.writeString(stamp, "");
        return dir;
    }

    interface Filter { boolean accept(String entry); }

    static void unzip(Path zip, Path to, Filter filter) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            // Skips directories, entries the filter rejects, multi-release variants under
            // META-INF/versions, and any entry whose normalized path lands outside the target
            // folder.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || (filter != null && !filter.accept(e.getName()))) continue;
                if (e.getName().startsWith("META-INF/versions/")) continue;
                Path dest = to.resolve(e.getName()).normalize();
                if (!dest.startsWith(to)) continue;
                Files.createDirectories(dest.getParent());
                Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * True when the tree holds no regular file at all, for example a res folder with only empty
     * subfolders.
     */
    static boolean isEmpty(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.noneMatch(Files::isRegularFile); }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order removes each child before its parent, so every directory is empty
            // when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    /**
     * Matches the API qualifier when it ends the folder name or is followed by another qualifier.
     * For example, values-v31 gives 31 and layout-sw600dp-v13 gives 13.
     */
    static final Pattern API = Pattern.compile("-v(\\d+)(-|$)");

    /**
     * Folders for API 30 or higher are left out of the rewritten res, while unqualified folders
     * and lower levels are kept.
     */
    static boolean dropped(String folder) {
        Matcher m = API.matcher(folder);
        return m.find() && Integer.parseInt(m.group(1)) >= 30;
    }

    static void collectMacros(Path res) throws Exception {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(x -> x.getParent().getFileName().toString().startsWith("values") && x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                Document doc = parse(f);
                NodeList list = doc.getElementsByTagName("macro");
                for (int i = 0; i < list.getLength(); i++) {
                    Element e = (Element) list.item(i);
                    macros.putIfAbsent(e.getAttribute("name"), e.getTextContent().trim());
                }
            }
        }
    }

    static String inlineMacros(String text) {
        // Each round replaces all references in the text, so a macro whose body names another
        // macro resolves on the next round, up to five levels deep. An unknown name becomes @null,
        // and quoteReplacement keeps any $ or \ in a body literal.
        for (int round = 0; round < 5 && text.contains("@macro/"); round++) {
            Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(text);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), "@null")));
            m.appendTail(sb);
            text = sb.toString();
        }
        return text;
    }

    /**
     * Root entries that are not folders are skipped. Other files get the same name under
     * res-fixed: non-XML files are copied byte for byte, values files are rebuilt as DOM, and any
     * other XML has its macros inlined as text.
     */
    static void rewrite(Path res, Path fixed) throws Exception {
        try (Stream<Path> folders = Files.list(res)) {
            for (Path folder : folders.sorted().collect(Collectors.toList())) {
                String name = folder.getFileName().toString();
                if (!Files.isDirectory(folder) || dropped(name)) continue;
                Path out = fixed.resolve(name);
                Files.createDirectories(out);
                try (Stream<Path> files = Files.list(folder)) {
                    for (Path f : files.collect(Collectors.toList())) {
                        Path dest = out.resolve(f.getFileName().toString());
                        if (!f.toString().endsWith(".xml")) { Files.copy(f, dest); continue; }
                        if (name.startsWith("values")) rewriteValues(f, dest);
                        else {
                            String text = inlineMacros(Files.readString(f));
                            // Turns each quoted @id/ reference into @+id/, so a layout creates the
                            // ids it refers to instead of depending on a declaration elsewhere.
                            if (name.startsWith("layout")) text = text.replace("\"@id/", "\"@+id/");
                            Files.writeString(dest, text);
                        }
                    }
                }
            }
        }
    }

    static Document parse(Path f) throws Exception {
        // The factory is not namespace-aware, so tag and attribute names such as android:lStar are
        // compared as written, prefix included.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        return factory.newDocumentBuilder().parse(f.toFile());
    }

    static void rewriteValues(Path f, Path dest) throws Exception {
        Document doc = parse(f);
        Element root = doc.getDocumentElement();
        // children takes a snapshot, so root's children can be removed or replaced inside the loop
        // without skipping siblings.
        for (Node n : children(root)) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            String tag = e.getTagName(), name = e.getAttribute("name");
            if (tag.equals("macro")) { root.removeChild(e); continue; }
            if (tag.equals("id")) {
                Element item = doc.createElement("item");
                item.setAttribute("type", "id");
                item.setAttribute("name", name);
                root.replaceChild(item, e);
                continue;
            }
            // A dimen whose value ends in % is rewritten as a typed item with the same name and
            // value.
            if (tag.equals("dimen") && e.getTextContent().trim().endsWith("%")) {
                Element item = doc.createElement("item");
                item.setAttribute("type", "dimen");
                item.setAttribute("name", name);
                item.setTextContent(e.getTextContent().trim());
                root.replaceChild(item, e);
                continue;
            }
            if (tag.equals("attr")) {
                // A top-level attr stays only if no earlier file or library defined that name.
                if (!attrs.add(name)) root.removeChild(e);
                continue;
            }
            if (tag.equals("declare-styleable")) {
                for (Node c : children(e)) {
                    if (!(c instanceof Element) || !((Element) c).getTagName().equals("attr")) continue;
                    Element a = (Element) c;
                    String an = a.getAttribute("name");
                    if (an.equals("android:lStar")) { a.setAttribute("name", "android_lStar"); strip(a); continue; }
                    if (an.startsWith("android:")) { strip(a); continue; }
                    // An attr with no format and no children is only a reference, so it is left
                    // alone and does not claim the name. Otherwise the first definition is kept
                    // and any later one is stripped to a reference.
                    if (!a.hasAttribute("format") && !a.hasChildNodes()) continue;
                    if (!attrs.add(an)) strip(a);
                }
            }
        }
        TransformerFactory tf = TransformerFactory.newInstance();
        javax.xml.transform.Transformer t = tf.newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(doc), new StreamResult(w));
        // Macros are inlined after serializing, so text values that name macros are resolved as
        // well.
        Files.writeString(dest, inlineMacros(w.toString()));
    }

    /**
     * Removes the format and every enum or flag child, which leaves the attr as a bare name.
     */
    static void strip(Element a) {
        a.removeAttribute("format");
        for (Node c : children(a)) a.removeChild(c);
    }

    static List<Node> children(Node n) {
        List<Node> out = new ArrayList<>();
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) out.add(c);
        return out;
    }

    /**
     * Each R.txt line splits into four fields, the last one taken whole: for example "int id title
     * 0x7f080050", or "int[] styleable Foo { … }" with its braces. Values are keyed by resource
     * type and name, for example "id title".
     */
    static void writeLibraryRs(List<Path> dirs) throws Exception {
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(target.resolve("R.txt"))) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) values.put(p[1] + " " + p[2], p[3]);
        }
        String app = "com.welrotec.intutracksct";
        Map<String, Map<String, Set<String>>> byPackage = new TreeMap<>();
        for (Path dir : dirs) {
            Path rtxt = dir.resolve("R.txt"), manifest = dir.resolve("AndroidManifest.xml");
            if (!Files.exists(rtxt) || !Files.exists(manifest)) continue;
            String pkg = parse(manifest).getDocumentElement().getAttribute("package");
            // Skips manifests without a package and the app's own package. Libraries that share a
            // package are merged into one R class.
            if (pkg.isEmpty() || pkg.equals(app)) continue;
            Map<String, Set<String>> types = byPackage.computeIfAbsent(pkg, k -> new TreeMap<>());
            for (String line : Files.readAllLines(rtxt)) {
                String[] p = line.split(" ", 4);
                if (p.length < 3) continue;
                types.computeIfAbsent(p[1], k -> new TreeSet<>()).add(p[0] + " " + p[2]);
            }
        }
        for (Map.Entry<String, Map<String, Set<String>>> pkg : byPackage.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + pkg.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, Set<String>> type : pkg.getValue().entrySet()) {
                sb.append("  public static final class ").append(type.getKey()).append(" {\n");
                for (String symbol : type.getValue()) {
                    String[] p = symbol.split(" ");
                    String value = values.get(type.getKey() + " " + p[1]);
                    // A symbol that the app's table lacks still compiles, with 0 or an empty
                    // array. Sorted maps and sets keep the output order stable from run to run.
                    if (p[0].equals("int[]")) value = value == null ? "{}" : value;
                    else value = value == null ? "0" : value;
                    sb.append("    public static ").append(p[0]).append(' ').append(p[1]).append(" = ").append(value).append(";\n");
                }
                sb.append("  }\n");
            }
            sb.append("}\n");
            Path out = target.resolve("generated-sources/r").resolve(pkg.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.toString());
        }
    }
}
