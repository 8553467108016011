package org.LorveRa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.LorveRa.Exception.ProcessExitValueException;

/**
 * Has PAUP* estimate one gene tree per locus of the current replicate. The exported data file of
 * each locus executes a command file, written here, that sets the locus's model, searches, saves
 * the tree to the genetrees folder and quits.
 */
public class PaupRunner {

	private String runName = "./";
	private LinkedHashMap<String, String> seqModelMap = new LinkedHashMap<String, String>();
	private String paupSearchString = "hsearch";
	private String paupExec = "paup";
	/** The exporter's output folder, under the run folder. */
	private String sourceFolder;
	/** The loaded data files, in the order of the loci info file. */
	private List<String> sourceList = new LinkedList<String>();
	/** The exported files of the current replicate, in the same order. */
	private List<String> fileNameList = new LinkedList<String>();
	private int currRep;

	/**
	 * Sets the run folder and makes its to_paup and genetrees folders.
	 */
	public void setRunName(String runName) {
		this.runName = runName;
		new File(runName + "to_paup/").mkdir();
		new File(runName + "genetrees/").mkdir();
	}

	public void setSeqModelMap(LinkedHashMap<String, String> seqModelMap) {
		this.seqModelMap = seqModelMap;
	}

	public void setPaupSearchString(String search) {
		this.paupSearchString = search;
	}

	public void setPaupExec(String exec) {
		this.paupExec = exec;
	}

	public void setSourceFolder(String folder) {
		this.sourceFolder = folder;
	}

	public void setSourceList(List<String> sources) {
		this.sourceList = sources;
	}

	/** Keeps a copy, as the exporter's list is cleared after it is handed on. */
	public void setFileNameList(List<String> names) {
		this.fileNameList = new ArrayList<String>(names);
	}

	public void setCurrRep(int rep) {
		this.currRep = rep;
	}

	/**
	 * Writes each locus's command file and runs PAUP* on it, one locus after another.
	 * @throws ProcessExitValueException when PAUP* exits with a non-zero value
	 */
	public void runPaup() throws IOException, InterruptedException, ProcessExitValueException {
		List<String> models = new ArrayList<String>(this.seqModelMap.values());
		for (int i = 0; i < this.fileNameList.size(); i++) {
			String exported = this.fileNameList.get(i);
			String id = exported.substring(exported.lastIndexOf('/') + 1, exported.lastIndexOf('.'));
			String commandFile = this.runName + "./to_paup/runcommands." + id + ".nex";
			String treeFile = this.runName + "./genetrees/" + id + ".tre";
			// Without the sample step nothing was exported: the command file loads the source.
			boolean exportedExists = new File(exported).exists();
			try (FileWriter writer = new FileWriter(commandFile)) {
				writer.write("#NEXUS\n\nbegin paup;\n");
				if (!exportedExists) {
					writer.write("execute " + this.sourceList.get(i) + ";\n");
				}
				writer.write("lset " + models.get(i) + ";\n");
				writer.write(this.paupSearchString + ";\n");
				writer.write("savetrees file=" + treeFile + " brlens=yes replace=yes;\n");
				writer.write("quit;\nend;\n");
			}
			System.out.println("Running paup on rep " + this.currRep + " of: " + this.sourceList.get(i));
			runProcess(exportedExists ? exported : commandFile);
		}
	}

	private void runProcess(String file) throws IOException, InterruptedException, ProcessExitValueException {
		ProcessBuilder pb = new ProcessBuilder(this.paupExec, "-n", file);
		pb.redirectErrorStream(true);
		Process p = pb.start();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			String line;
			while ((line = out.readLine()) != null) {
				System.out.println(line);
			}
		}
		int exitVal = p.waitFor();
		if (exitVal != 0) {
			throw new ProcessExitValueException("The paup process for " + file + " exited with value: " + exitVal);
		}
	}
}
