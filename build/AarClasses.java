/*
 * Unpacks Android library archives for a plain Java build: for each .aar under the main and test
 * subfolders, it copies the .class files of its inner classes.jar into a class folder and turns
 * its R.txt into an R.java source. main runs unpack once per subfolder, and both runs write R
 * sources to the same root. unpack opens each archive in name order. It hands the nested jar to
 * extractClasses, and the manifest and symbol text, read through read, to writeR. Files are
 * replaced, so a class or R.java produced twice ends up with the copy from the archive handled
 * last.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step: puts the classes of each AAR that Maven copied on a class path, and makes each
 * library's R class from its R.txt, in the package that its AndroidManifest.xml names.
 * Usage: java AarClasses.java AARS_DIR MAIN_CLASSES TEST_CLASSES R_SOURCES
 * (AARS_DIR/main goes into MAIN_CLASSES, AARS_DIR/test into TEST_CLASSES.)
 */
public class AarClasses {
    /**
     * Takes the first quoted package attribute in the manifest text; a manifest without one yields
     * no R class.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws IOException {
        // Arguments are AARS_DIR, MAIN_CLASSES, TEST_CLASSES and R_SOURCES in that order; with
        // fewer than four, this throws before anything is written.
        Path aars = Path.of(args[0]);
        Path rSources = Path.of(args[3]);
        unpack(aars.resolve("main"), Path.of(args[1]), rSources);
        unpack(aars.resolve("test"), Path.of(args[2]), rSources);
    }

    private static void unpack(Path dir, Path classes, Path rSources) throws IOException {
        // A missing main or test folder is not an error; that half is simply skipped.
        if (!Files.isDirectory(dir)) {
            return;
        }
        List<Path> aars;
        try (Stream<Path> files = Files.list(dir)) {
            // Sorting fixes the order in which archives overwrite each other's classes and R
            // files, so repeated builds give the same result.
            aars = files.filter(f -> f.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                ZipEntry jar = zip.getEntry("classes.jar");
                if (jar != null) {
                    // classes.jar is a jar inside the archive, so it is read as a stream rather
                    // than opened as a ZipFile.
                    extractClasses(zip.getInputStream(jar), classes);
                }
                ZipEntry symbols = zip.getEntry("R.txt");
                ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
                // Both files are needed: R.txt gives the fields, and the manifest gives the
                // package the R class lives in.
                if (symbols != null && manifest != null) {
                    Matcher m = PACKAGE.matcher(read(zip, manifest));
                    if (m.find()) {
                        writeR(m.group(1), read(zip, symbols), rSources);
                    }
                }
            }
        }
    }

    private static void extractClasses(InputStream in, Path classes) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                // Only class files are copied; resources and the jar's own manifest are left out.
                if (e.isDirectory() || !e.getName().endsWith(".class")) {
                    continue;
                }
                Path out = classes.resolve(e.getName());
                Files.createDirectories(out.getParent());
                // Copying from the ZipInputStream reads only the current entry, up to the start of
                // the next one.
                Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static String read(ZipFile zip, ZipEntry entry) throws IOException {
        try (InputStream in = zip.getInputStream(entry)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Each R.txt line reads "int TYPE NAME VALUE" or "int[] styleable NAME { V, V }". */
    private static void writeR(String pkg, String symbols, Path rSources) throws IOException {
        // Insertion order keeps the nested classes in the order their types first appear in R.txt.
        Map<String, List<String>> types = new LinkedHashMap<>();
        for (String line : symbols.split("\n")) {
            // The limit of 4 keeps an array value with spaces in one piece: "int[] styleable Foo {
            // 1, 2 }" splits into int[], styleable, Foo and "{ 1, 2 }", giving "public static
            // int[] Foo = { 1, 2 };" in class styleable. Trimming also drops a trailing carriage
            // return.
            String[] parts = line.trim().split(" ", 4);
            // Blank or short lines are skipped.
            if (parts.length < 4) {
                continue;
            }
            types.computeIfAbsent(parts[1], t -> new ArrayList<>()).add("        public static "
                    + parts[0] + " " + parts[2] + " = " + parts[3] + ";\n");
        }
        // An R.txt without usable lines writes no file.
        if (types.isEmpty()) {
            return;
        }
        StringBuilder r = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((type, fields) -> {
            r.append("    public static final class ").append(type).append(" {\n");
            fields.forEach(r::append);
            r.append("    }\n");
        });
        r.append("}\n");
        // Dots become folders, so package a.b gives a/b/R.java under R_SOURCES; a later library
        // with the same package replaces that file.
        Path out = rSources.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, r);
    }
}
