package org.LorveRa;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.List;

import jebl.evolution.graphs.Node;
import jebl.evolution.io.ImportException;
import jebl.evolution.io.NewickImporter;
import jebl.evolution.io.NexusImporter;
import jebl.evolution.io.TreeImporter;
import jebl.evolution.trees.RootedTree;
import jebl.evolution.trees.Tree;
import jebl.evolution.trees.Utils;

/**
 * Prepares the gene tree files that PAUP* saved for STEM, which takes one rooted, fully
 * bifurcating Newick tree with branch lengths per gene.
 */
public class TreeLineFixer {

	private String resourceDir;

	public void setResourceDir(String name) {
		this.resourceDir = name;
	}

	/**
	 * Rewrites the tree file at path (a NEXUS trees block, with or without a translate table, or
	 * plain Newick) as the first tree in it, rooted, in Newick with branch lengths, each polytomy
	 * resolved into bifurcations joined by zero-length branches.
	 */
	public void fixPolytomyIn(String path) throws IOException, ImportException {
		Tree tree;
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			reader.mark(64);
			String firstLine = reader.readLine();
			reader.reset();
			boolean nexus = firstLine != null && firstLine.trim().toUpperCase().startsWith("#NEXUS");
			tree = importFirstTree(reader, nexus);
		}
		RootedTree rooted = Utils.rootTheTree(tree);
		StringBuilder newick = new StringBuilder();
		writeNode(rooted, rooted.getRootNode(), newick);
		try (FileWriter writer = new FileWriter(path)) {
			writer.write(newick.append(";\n").toString());
		}
	}

	private static Tree importFirstTree(Reader reader, boolean nexus) throws IOException, ImportException {
		TreeImporter importer = nexus ? new NexusImporter(reader) : new NewickImporter(reader, true);
		List<Tree> trees = importer.importTrees();
		if (trees.isEmpty()) {
			throw new ImportException("No tree was found.");
		}
		return trees.get(0);
	}

	private static void writeNode(RootedTree tree, Node node, StringBuilder out) {
		List<Node> children = tree.getChildren(node);
		if (children.isEmpty()) {
			out.append(tree.getTaxon(node).getName());
		} else {
			writeChildren(tree, children, 0, out);
		}
		if (!tree.isRoot(node)) {
			out.append(':').append(tree.getLength(node));
		}
	}

	/** Writes children from index first on as nested pairs, the extra nodes at length zero. */
	private static void writeChildren(RootedTree tree, List<Node> children, int first, StringBuilder out) {
		out.append('(');
		writeNode(tree, children.get(first), out);
		out.append(',');
		if (children.size() - first > 2) {
			writeChildren(tree, children, first + 1, out);
			out.append(":0.0");
		} else {
			writeNode(tree, children.get(first + 1), out);
		}
		out.append(')');
	}

	/**
	 * Turns the joined, whitespace-free text of a tree file into one Newick tree ending in ";":
	 * comments are dropped and the text runs from the first "(" to the first ";" after it.
	 */
	public String formatStringForSTEM(String joined) {
		String text = joined.replaceAll("\\[[^\\]]*\\]", "");
		int start = Math.max(text.indexOf('('), 0);
		int end = text.indexOf(';', start);
		return (end < 0 ? text.substring(start) : text.substring(start, end)) + ";";
	}
}
