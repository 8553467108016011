/*
 * Stand-in for PAUP*, which this machine lacks; it is not PAUP*. Run as `paup -n <file>`, it reads
 * the NEXUS file: the DATA or CHARACTERS matrix, and the commands of paup blocks. It follows
 * `execute <file>`, accepts `lset` and the search command without effect, and on
 * `savetrees file=<path>` writes a NEXUS trees block holding a rooted UPGMA tree, with branch
 * lengths, built from uncorrected p-distances of the matrix. `quit` ends it with exit 0; a missing
 * file or matrix ends it with a message and exit 1.
 */
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PaupStandIn {

	private final Map<String, String> matrix = new LinkedHashMap<String, String>();
	private String missing = "?";
	private String gap = "-";
	private int nchar;

	public static void main(String[] args) {
		if (args.length == 0) {
			fail("usage: paup [-n] <file>");
		}
		try {
			new PaupStandIn().execute(args[args.length - 1]);
		} catch (IOException e) {
			fail(e.getMessage());
		}
	}

	private static void fail(String message) {
		System.err.println("paup stand-in: " + message);
		System.exit(1);
	}

	/** Reads a NEXUS file, command by command. */
	private void execute(String file) throws IOException {
		if (!Files.isReadable(Paths.get(file))) {
			fail("file not found: " + file);
		}
		List<List<String>> commands = commands(new String(Files.readAllBytes(Paths.get(file))));
		String block = "";
		for (List<String> command : commands) {
			String name = command.get(0).toLowerCase();
			if (name.equals("begin")) {
				block = command.size() > 1 ? command.get(1).toLowerCase() : "";
			} else if (name.equals("end") || name.equals("endblock")) {
				block = "";
			} else if (block.equals("data") || block.equals("characters")) {
				dataCommand(name, command);
			} else if (block.equals("paup")) {
				paupCommand(name, command);
			}
		}
	}

	private void dataCommand(String name, List<String> command) {
		if (name.equals("dimensions")) {
			nchar = Integer.parseInt(value(command, "nchar", "0"));
		} else if (name.equals("format")) {
			missing = value(command, "missing", missing);
			gap = value(command, "gap", gap);
		} else if (name.equals("matrix")) {
			// each row is a label and then its states, in as many tokens as it takes to fill nchar
			matrix.clear();
			String label = null;
			for (String token : command.subList(1, command.size())) {
				if (label == null) {
					label = token;
					matrix.put(label, "");
				} else {
					matrix.put(label, matrix.get(label) + token.toUpperCase());
					if (matrix.get(label).length() >= nchar) {
						label = null;
					}
				}
			}
		}
	}

	private void paupCommand(String name, List<String> command) throws IOException {
		if (name.equals("execute")) {
			execute(command.get(1));
		} else if (name.equals("savetrees")) {
			String file = value(command, "file", null);
			if (file == null) {
				fail("savetrees needs file=<path>");
			}
			saveTree(file);
		} else if (name.equals("quit")) {
			System.exit(0);
		}
	}

	/** @return the value of key=value in the command, or otherwise when it is absent. */
	private static String value(List<String> command, String key, String otherwise) {
		for (int i = 1; i + 2 < command.size(); i++) {
			if (command.get(i).equalsIgnoreCase(key) && command.get(i + 1).equals("=")) {
				return command.get(i + 2);
			}
		}
		return otherwise;
	}

	/**
	 * Splits NEXUS text into commands of tokens: comments in [] are dropped, quotes keep a token
	 * whole, and "=" stands alone. The #NEXUS header is no command.
	 */
	private static List<List<String>> commands(String text) {
		List<List<String>> commands = new ArrayList<List<String>>();
		List<String> command = new ArrayList<String>();
		StringBuilder token = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '[') {
				int close = text.indexOf(']', i);
				i = close < 0 ? text.length() : close;
			} else if (c == '\'') {
				int close = text.indexOf('\'', i + 1);
				token.append(text, i + 1, close < 0 ? text.length() : close);
				i = close < 0 ? text.length() : close;
			} else if (Character.isWhitespace(c) || c == ';' || c == '=') {
				if (token.length() > 0 && !token.toString().equalsIgnoreCase("#NEXUS")) {
					command.add(token.toString());
				}
				token.setLength(0);
				if (c == '=') {
					command.add("=");
				} else if (c == ';' && !command.isEmpty()) {
					commands.add(command);
					command = new ArrayList<String>();
				}
			} else {
				token.append(c);
			}
		}
		return commands;
	}

	/** Writes the UPGMA tree of the matrix, with a translate table, as PAUP* saves trees. */
	private void saveTree(String file) throws IOException {
		if (matrix.size() < 2) {
			fail("no matrix of two or more taxa was read before savetrees");
		}
		List<String> taxa = new ArrayList<String>(matrix.keySet());
		int n = taxa.size();
		double[][] dist = new double[n][n];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < i; j++) {
				dist[i][j] = dist[j][i] = pDistance(matrix.get(taxa.get(i)), matrix.get(taxa.get(j)));
			}
		}
		List<String> newick = new ArrayList<String>();
		List<Double> heights = new ArrayList<Double>();
		List<Integer> sizes = new ArrayList<Integer>();
		for (int i = 0; i < n; i++) {
			newick.add(Integer.toString(i + 1));
			heights.add(0.0);
			sizes.add(1);
		}
		List<Integer> alive = new ArrayList<Integer>();
		for (int i = 0; i < n; i++) {
			alive.add(i);
		}
		while (alive.size() > 1) {
			int bi = -1, bj = -1;
			for (int x = 0; x < alive.size(); x++) {
				for (int y = 0; y < x; y++) {
					int i = alive.get(x), j = alive.get(y);
					if (bi < 0 || dist[i][j] < dist[bi][bj]) {
						bi = i;
						bj = j;
					}
				}
			}
			double height = dist[bi][bj] / 2;
			newick.set(bj, "(" + newick.get(bj) + ":" + length(height - heights.get(bj)) + ","
					+ newick.get(bi) + ":" + length(height - heights.get(bi)) + ")");
			int si = sizes.get(bi), sj = sizes.get(bj);
			for (int k : alive) {
				dist[bj][k] = dist[k][bj] = (dist[bi][k] * si + dist[bj][k] * sj) / (si + sj);
			}
			heights.set(bj, height);
			sizes.set(bj, si + sj);
			alive.remove(Integer.valueOf(bi));
		}
		StringBuilder out = new StringBuilder("#NEXUS\n\nbegin trees;\n\ttranslate\n");
		for (int i = 0; i < n; i++) {
			out.append("\t\t").append(i + 1).append(' ').append(taxa.get(i)).append(i + 1 < n ? ",\n" : "\n\t\t;\n");
		}
		out.append("\ttree PAUP_1 = [&R] ").append(newick.get(alive.get(0))).append(";\nend;\n");
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(out.toString());
		}
		System.out.println("Saved the tree to " + file);
	}

	private static String length(double value) {
		return String.format("%.6f", Math.max(value, 0));
	}

	/** The share of differing sites among the sites where neither has a gap or a missing state. */
	private double pDistance(String a, String b) {
		int compared = 0, differing = 0;
		for (int i = 0; i < Math.min(a.length(), b.length()); i++) {
			String x = a.substring(i, i + 1), y = b.substring(i, i + 1);
			if (x.equals(missing) || x.equals(gap) || y.equals(missing) || y.equals(gap)) {
				continue;
			}
			compared++;
			if (!x.equals(y)) {
				differing++;
			}
		}
		return compared == 0 ? 0 : (double) differing / compared;
	}
}
