package org.LorveRa;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gathers what STEM estimated for each hypothesis into one file per replicate, STEMOUT<rep>.txt
 * in the run folder, and has AICMatrixWriter rank the hypotheses from those files.
 */
public class StemOutputMaker {

	/** STEM's answer: the species tree, led by its log-likelihood in a comment. */
	private static final Pattern MLE = Pattern.compile("\\[\\s*lnL\\s*=\\s*([^\\]\\s]+)\\s*\\]\\s*(.*;)", Pattern.DOTALL);

	private String runName = "./";
	private int n;

	public void setRunName(String runName) {
		this.runName = runName;
	}

	public void setN(int n) {
		this.n = n;
	}

	/**
	 * Reads mle.tre in the STEM folder and writes the hypothesis's line to the replicate's file:
	 * hypothesis number, species tree, (with ext, the taxa the replicate drew,) log-likelihood,
	 * AIC = 2k - 2 lnL and k, the number of species less one. The first hypothesis starts the file.
	 */
	public void makeSTEMOutputFile(int perm, int rep, String stemPath, boolean first, String logFile,
			TaxaGroupList species, boolean ext, String stemOutput) throws IOException {
		String mle = new String(Files.readAllBytes(Paths.get(stemPath + "mle.tre")));
		Matcher m = MLE.matcher(mle);
		if (!m.find()) {
			throw new IOException("No species tree with its likelihood was found in " + stemPath + "mle.tre");
		}
		double lnL = Double.parseDouble(m.group(1));
		int k = species.size() - 1;
		double aic = 2 * k - 2 * lnL;
		String line = perm + "\t" + m.group(2).trim() + "\t";
		if (ext) {
			line += drawnTaxa(logFile, rep) + "\t";
		}
		line += lnL + "\t" + aic + "\t" + k + "\n";
		try (FileWriter writer = new FileWriter(this.runName + "STEMOUT" + rep + ".txt", !first)) {
			writer.write(line);
		}
	}

	/** @return the taxa drawn for the replicate, from its line in the log file. */
	private static String drawnTaxa(String logFile, int rep) throws IOException {
		String prefix = "rep " + rep + "\t";
		try (BufferedReader reader = new BufferedReader(new FileReader(logFile))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(prefix)) {
					return line.substring(prefix.length());
				}
			}
		}
		throw new IOException("Replicate " + rep + " is not in the log file " + logFile);
	}

	/**
	 * Writes the AIC matrix of all replicates and hypotheses to AICmatrix.txt in the run folder.
	 */
	public void generateMatrix(int reps, int perms, LinkedList<TaxaGroupList> hypotheses, boolean ext) throws IOException {
		AICMatrixWriter writer = new AICMatrixWriter(reps, perms, this.runName + "AICmatrix.txt", hypotheses);
		writer.makeAICMatrix(this.runName, ".", ext);
	}
}
