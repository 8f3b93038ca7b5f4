/*
 * Keeps aapt's resource ids equal to those of a committed R.java. rIds turns R.java into a
 * "type/name" to hex id map, and both modes use it. pin copies the resource tree and adds
 * values/zz_pins.xml, which pins each resource listed in defined.xml to the id R.java gives it.
 * check compares aapt's R.txt against the map. Either mode exits with status 1 on a mismatch.
 */
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Build step: keeps the committed src/main/java/com/fenlazo/ui/R.java the R of the app.
 *
 *   pin   R.java defined.xml res/ out/  copies res/ to out/ and pins every resource that aapt -P
 *                                       listed to the id R.java gives it (values/zz_pins.xml)
 *   check R.java R.txt                  fails when aapt's symbols differ from R.java
 */
public class ResourcePins {
	public static void main(String[] args) throws IOException {
		// args[1] is always R.java; any first argument other than "pin" runs check.
		Map<String, String> ids = rIds(Paths.get(args[1]));
		if (args[0].equals("pin")) pin(ids, Paths.get(args[2]), Paths.get(args[3]), Paths.get(args[4]));
		else check(ids, Paths.get(args[2]));
	}

	/** "type/name" -> "0x7f..." for every int of R.java but the styleable indices. */
	static Map<String, String> rIds(Path r) throws IOException {
		Map<String, String> ids = new HashMap<>();
		// A field matches only in the form "int name = 0x...;" with lowercase hex, so decimal
		// styleable indices and int[] arrays are left out. For example, "int icon = 0x7f020000;"
		// under "class drawable {" gives drawable/icon.
		Pattern cls = Pattern.compile("class (\\w+) \\{"), field = Pattern.compile("int (\\w+) = (0x[0-9a-f]+);");
		String type = null;
		for (String line : Files.readAllLines(r)) {
			Matcher m = cls.matcher(line);
			if (m.find()) { type = m.group(1); continue; }
			m = field.matcher(line);
			if (m.find() && type != null) ids.put(type + "/" + m.group(1), m.group(2));
		}
		return ids;
	}

	static void pin(Map<String, String> ids, Path defined, Path res, Path out) throws IOException {
		Pattern pub = Pattern.compile("<public type=\"(\\w+)\" name=\"([\\w.]+)\"");
		Pattern declaredId = Pattern.compile("<item[^>]*type=\"id\"[^>]*name=\"(\\w+)\"|<item[^>]*name=\"(\\w+)\"[^>]*type=\"id\"");
		Set<String> valueIds = new HashSet<>();
		try (Stream<Path> s = Files.walk(res)) {
			for (Path p : s.filter(p -> p.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
				Matcher m = declaredId.matcher(Files.readString(p));
				while (m.find()) valueIds.add(m.group(1) != null ? m.group(1) : m.group(2));
			}
		}
		StringBuilder pins = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		List<String> unknown = new ArrayList<>();
		Matcher m = pub.matcher(Files.readString(defined));
		while (m.find()) {
			// Dotted names are looked up in R.java's underscore form, so style "Theme.Main" is
			// looked up as "style/Theme_Main".
			String type = m.group(1), name = m.group(2), id = ids.get(type + "/" + name.replace('.', '_'));
			if (id == null) { unknown.add(type + "/" + name); continue; }
			// An id gets an item declaration here only when no values folder already declares it,
			// so no id is declared twice.
			if (type.equals("id") && !valueIds.contains(name)) pins.append("\t<item type=\"id\" name=\"").append(name).append("\"/>\n");
			pins.append("\t<public type=\"").append(type).append("\" name=\"").append(name).append("\" id=\"").append(id).append("\"/>\n");
		}
		// All missing names are reported together, and the process exits before anything is
		// copied.
		if (!unknown.isEmpty()) fail("resources that R.java does not name: " + unknown);
		copy(res, out);
		// Written after copy, so a same-named file from res is overwritten; copy also creates
		// values/ for it.
		Files.writeString(out.resolve("values/zz_pins.xml"), pins.append("</resources>\n"));
	}

	static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> s = Files.walk(from)) {
			for (Path p : s.collect(Collectors.toList())) {
				Path t = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(t);
				else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Files.createDirectories(to.resolve("values"));
	}

	static void check(Map<String, String> ids, Path symbols) throws IOException {
		List<String> wrong = new ArrayList<>();
		for (String line : Files.readAllLines(symbols)) {
			String[] f = line.split(" ", 4);
			if (!f[0].equals("int") || f[1].equals("styleable")) continue;
			// R.txt lines look like "int id title 0x7f080001". A name that R.java lacks gives
			// null, and equals(null) is false, so that entry is reported.
			String want = ids.get(f[1] + "/" + f[2]);
			if (!f[3].equals(want)) wrong.add(f[1] + "/" + f[2] + " " + f[3] + " (R.java: " + want + ")");
		}
		if (!wrong.isEmpty()) fail("aapt gave ids other than R.java's: " + wrong);
	}

	static void fail(String message) {
		System.err.println(message);
		System.exit(1);
	}
}
