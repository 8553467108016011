/*
 * Stand-in for STEM, which this machine lacks; it is not STEM. Started in the STEM folder, it
 * reads `settings` (theta and the species with their taxa, in the newer format's `species:`
 * section or the older format's `name taxa ;` lines after the counts) and `genetrees.tre`
 * (`[scale]newick;`, one a line). It builds the species tree by joining species, closest first,
 * at the smallest coalescence time seen between their taxa in any gene tree, a tree's times
 * divided by its scale, and computes the log-likelihood of the gene trees on it under the
 * multispecies coalescent: in each species-tree branch, j lineages coalesce at rate j(j-1)/theta.
 * It writes `[lnL = <value>] <species tree>;` to mle.tre, prints it and exits 0; a gene-tree taxon
 * that is in no species ends it with a message and exit 1.
 */
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StemStandIn {

	/** A node of a gene tree or of the species tree. */
	private static class Node {
		String name;
		double length;
		double height;
		List<Node> children = new ArrayList<Node>();
		Node parent;
		/** The species under the node, by index. */
		BitSet species = new BitSet();
	}

	private double theta = -1;
	private final Map<String, String> speciesOfTaxon = new HashMap<String, String>();
	private final List<String> speciesNames = new ArrayList<String>();

	public static void main(String[] args) {
		try {
			new StemStandIn().run();
		} catch (IOException | RuntimeException e) {
			System.err.println("STEM stand-in: " + e.getMessage());
			System.exit(1);
		}
	}

	private void run() throws IOException {
		readSettings(Files.readAllLines(Paths.get("settings")));
		List<Node> geneTrees = new ArrayList<Node>();
		for (String line : Files.readAllLines(Paths.get("genetrees.tre"))) {
			line = line.trim();
			if (line.startsWith("[")) {
				double scale = Double.parseDouble(line.substring(1, line.indexOf(']')));
				Node root = new Parser(line.substring(line.indexOf(']') + 1)).parse();
				setHeights(root, scale);
				geneTrees.add(root);
			}
		}
		Node speciesTree = buildSpeciesTree(geneTrees);
		double lnL = 0;
		for (Node gene : geneTrees) {
			lnL += logLikelihood(gene, speciesTree);
		}
		String mle = "[lnL = " + lnL + "] " + newick(speciesTree) + ";";
		try (FileWriter writer = new FileWriter("mle.tre")) {
			writer.write(mle + "\n");
		}
		System.out.println(mle);
	}

	private void readSettings(List<String> lines) {
		boolean newSpecies = false, oldSpecies = false;
		for (String line : lines) {
			String text = line.contains("##") ? line.substring(0, line.indexOf("##")) : line;
			text = text.trim();
			if (text.startsWith("theta:")) {
				theta = Double.parseDouble(text.substring(6).trim());
			} else if (text.equals("species:")) {
				newSpecies = true;
			} else if (text.startsWith("ngenetrees")) {
				oldSpecies = true;
			} else if (newSpecies && text.contains(":")) {
				addSpecies(text.substring(0, text.indexOf(':')), text.substring(text.indexOf(':') + 1));
			} else if (oldSpecies && text.contains(";")) {
				String[] parts = text.substring(0, text.indexOf(';')).trim().split("\\s+", 2);
				addSpecies(parts[0], parts.length > 1 ? parts[1] : "");
			}
		}
		if (theta <= 0 || speciesNames.isEmpty()) {
			throw new IllegalArgumentException("the settings file needs a theta above 0 and at least one species");
		}
	}

	private void addSpecies(String name, String taxa) {
		speciesNames.add(name.trim());
		for (String taxon : taxa.trim().split("\\s+")) {
			if (!taxon.isEmpty()) {
				speciesOfTaxon.put(taxon, name.trim());
			}
		}
	}

	/** Sets each node's height (its time, divided by the scale) and the species under it. */
	private void setHeights(Node node, double scale) {
		for (Node child : node.children) {
			setHeights(child, scale);
			node.height = Math.max(node.height, child.height + child.length / scale);
			node.species.or(child.species);
		}
		if (node.children.isEmpty()) {
			String species = speciesOfTaxon.get(node.name);
			if (species == null) {
				throw new IllegalArgumentException("the gene-tree taxon " + node.name + " is in no species");
			}
			node.species.set(speciesNames.indexOf(species));
		}
	}

	/** Joins species, closest first, at the smallest coalescence time between their taxa. */
	private Node buildSpeciesTree(List<Node> geneTrees) {
		int s = speciesNames.size();
		double[][] time = new double[s][s];
		for (double[] row : time) {
			java.util.Arrays.fill(row, Double.POSITIVE_INFINITY);
		}
		for (Node gene : geneTrees) {
			minimumTimes(gene, time);
		}
		List<Node> clusters = new ArrayList<Node>();
		for (int i = 0; i < s; i++) {
			Node leaf = new Node();
			leaf.name = speciesNames.get(i);
			leaf.species.set(i);
			clusters.add(leaf);
		}
		while (clusters.size() > 1) {
			int bx = 0, by = 1;
			double best = Double.POSITIVE_INFINITY;
			for (int x = 0; x < clusters.size(); x++) {
				for (int y = x + 1; y < clusters.size(); y++) {
					double t = between(clusters.get(x).species, clusters.get(y).species, time);
					if (t < best) {
						best = t;
						bx = x;
						by = y;
					}
				}
			}
			if (best == Double.POSITIVE_INFINITY) {
				throw new IllegalArgumentException("some species share no gene tree");
			}
			Node joined = new Node();
			joined.height = best;
			for (Node child : new Node[] { clusters.get(bx), clusters.get(by) }) {
				child.parent = joined;
				child.length = best - child.height;
				joined.children.add(child);
				joined.species.or(child.species);
			}
			clusters.remove(by);
			clusters.set(bx, joined);
		}
		return clusters.get(0);
	}

	/** Lowers time[x][y] to the height of each gene node that holds taxa of species x and y. */
	private static void minimumTimes(Node node, double[][] time) {
		for (Node child : node.children) {
			minimumTimes(child, time);
		}
		for (int x = node.species.nextSetBit(0); x >= 0; x = node.species.nextSetBit(x + 1)) {
			for (int y = node.species.nextSetBit(x + 1); y >= 0; y = node.species.nextSetBit(y + 1)) {
				time[x][y] = time[y][x] = Math.min(time[x][y], node.height);
			}
		}
	}

	private static double between(BitSet a, BitSet b, double[][] time) {
		double t = Double.POSITIVE_INFINITY;
		for (int x = a.nextSetBit(0); x >= 0; x = a.nextSetBit(x + 1)) {
			for (int y = b.nextSetBit(0); y >= 0; y = b.nextSetBit(y + 1)) {
				t = Math.min(t, time[x][y]);
			}
		}
		return t;
	}

	/** The log-likelihood of one gene tree on the species tree. */
	private double logLikelihood(Node gene, Node speciesTree) {
		Map<Node, List<Double>> events = new LinkedHashMap<Node, List<Double>>();
		placeEvents(gene, speciesTree, events);
		return branchLikelihood(speciesTree, gene, events)[0];
	}

	/** Puts each gene coalescence in the species-tree branch that holds its time. */
	private static void placeEvents(Node gene, Node speciesTree, Map<Node, List<Double>> events) {
		for (Node child : gene.children) {
			placeEvents(child, speciesTree, events);
		}
		if (!gene.children.isEmpty()) {
			Node branch = lowestHolding(speciesTree, gene.species);
			while (branch.parent != null && branch.parent.height <= gene.height) {
				branch = branch.parent;
			}
			events.computeIfAbsent(branch, b -> new ArrayList<Double>()).add(gene.height);
		}
	}

	private static Node lowestHolding(Node node, BitSet species) {
		for (Node child : node.children) {
			BitSet rest = (BitSet) species.clone();
			rest.andNot(child.species);
			if (rest.isEmpty()) {
				return lowestHolding(child, species);
			}
		}
		return node;
	}

	/**
	 * @return the branch's log-likelihood, with those of the branches below it, and the number of
	 *         gene lineages that leave its top.
	 */
	private double[] branchLikelihood(Node branch, Node gene, Map<Node, List<Double>> events) {
		double logL = 0;
		int lineages = 0;
		if (branch.children.isEmpty()) {
			lineages = countTips(gene, branch.species.nextSetBit(0));
		}
		for (Node child : branch.children) {
			double[] below = branchLikelihood(child, gene, events);
			logL += below[0];
			lineages += (int) below[1];
		}
		List<Double> times = events.getOrDefault(branch, new ArrayList<Double>());
		times.sort(null);
		double previous = branch.height;
		for (double t : times) {
			logL += Math.log(2 / theta) - lineages * (lineages - 1) / theta * (t - previous);
			lineages--;
			previous = t;
		}
		if (branch.parent != null) {
			logL -= lineages * (lineages - 1) / theta * (branch.parent.height - previous);
		}
		return new double[] { logL, lineages };
	}

	private static int countTips(Node gene, int species) {
		if (gene.children.isEmpty()) {
			return gene.species.get(species) ? 1 : 0;
		}
		int count = 0;
		for (Node child : gene.children) {
			count += countTips(child, species);
		}
		return count;
	}

	private static String newick(Node node) {
		String text = node.name;
		if (!node.children.isEmpty()) {
			List<String> parts = new ArrayList<String>();
			for (Node child : node.children) {
				parts.add(newick(child) + ":" + String.format("%.6f", child.length));
			}
			text = "(" + String.join(",", parts) + ")";
		}
		return text;
	}

	/** Reads one Newick tree with branch lengths; names may be quoted. */
	private static class Parser {
		private final String text;
		private int at;

		Parser(String text) {
			this.text = text.replaceAll("\\[[^\\]]*\\]", "").replaceAll("\\s", "");
		}

		Node parse() {
			Node node = new Node();
			if (peek() == '(') {
				do {
					at++;
					Node child = parse();
					child.parent = node;
					node.children.add(child);
				} while (peek() == ',');
				if (peek() != ')') {
					throw new IllegalArgumentException("a gene tree is not well formed: " + text);
				}
				at++;
			}
			node.name = token();
			if (peek() == ':') {
				at++;
				node.length = Double.parseDouble(token());
			}
			return node;
		}

		private char peek() {
			return at < text.length() ? text.charAt(at) : ';';
		}

		private String token() {
			if (peek() == '\'') {
				int close = text.indexOf('\'', at + 1);
				String name = text.substring(at + 1, close);
				at = close + 1;
				return name;
			}
			int start = at;
			while (at < text.length() && "(),:;".indexOf(text.charAt(at)) < 0) {
				at++;
			}
			return text.substring(start, at);
		}
	}
}
