package org.LorveRa;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.biojava.bio.alignment.Alignment;
import org.biojava.bio.seq.io.ParseException;
import org.biojavax.bio.phylo.io.nexus.CharactersBlock;
import org.biojavax.bio.phylo.io.nexus.DataBlock;
import org.biojavax.bio.phylo.io.nexus.NexusFile;
import org.biojavax.bio.phylo.io.nexus.TaxaBlock;

/**
 * Draws, for each replicate, a random sample of the taxa of each group of the group file, and
 * makes the loaded data files hold only the drawn taxa. Each draw is logged, one line a replicate.
 */
public class Subsampler {

	private TaxaGroupList lineages = new TaxaGroupList();
	private TaxaGroupList encodedLineages;
	private String logFileName;
	private Random random = new Random();

	public Subsampler() throws IOException {
	}

	/**
	 * Makes the log folder of the run and an empty log file in it.
	 * @param run the run folder, ending in "/"
	 */
	public void setRunName(String run) throws IOException {
		File logDir = new File(run + "log/");
		logDir.mkdir();
		this.logFileName = run + "log/subsample.log";
		new FileWriter(this.logFileName).close();
	}

	public String getLogFileName() {
		return this.logFileName;
	}

	public void setTaxaGroupList(TaxaGroupList lineages) {
		this.lineages = lineages;
	}

	/**
	 * Draws the taxa of replicate rep and returns the files under the same keys, each as a new
	 * NexusFile whose matrix holds only the drawn taxa. A PHYLIP alignment comes back as a DATA
	 * block. The last argument has no effect.
	 */
	public LinkedHashMap<String, NexusFile> sampleFilesWithTaxaInfo(LinkedHashMap<String, Object> files, int rep, boolean unused) throws IOException, ParseException {
		Set<String> drawn = new HashSet<String>();
		StringBuilder logLine = new StringBuilder("rep " + rep + "\t");
		String separator = "";
		for (TaxaGroup lineage : this.lineages) {
			for (Iterator<TaxaGroup> groups = lineage.subgroupIterator(); groups.hasNext();) {
				TaxaGroup group = groups.next();
				List<String> sample = draw(group);
				drawn.addAll(sample);
				logLine.append(separator).append(group.getName()).append(": ").append(String.join(" ", sample));
				separator = "; ";
			}
		}
		try (FileWriter log = new FileWriter(this.logFileName, true)) {
			log.write(logLine + "\n");
		}
		this.encodedLineages = copyHolding(this.lineages, drawn);

		LinkedHashMap<String, NexusFile> sampled = new LinkedHashMap<String, NexusFile>();
		for (Map.Entry<String, Object> entry : files.entrySet()) {
			Object file = entry.getValue();
			if (file instanceof Alignment) {
				sampled.put(entry.getKey(), sampleAlignment((Alignment) file, drawn));
			} else {
				sampled.put(entry.getKey(), sampleNexusFile((NexusFile) file, drawn));
			}
		}
		return sampled;
	}

	/** Draws the group's number of taxa, or its proportion of them (at least one). */
	private List<String> draw(TaxaGroup group) {
		List<String> members = new ArrayList<String>();
		group.memberIterator().forEachRemaining(members::add);
		int count = group.getNumb();
		if (count < 0) {
			count = Math.max(1, Math.round(group.getProp() * members.size()));
		}
		Collections.shuffle(members, this.random);
		return new ArrayList<String>(members.subList(0, Math.min(count, members.size())));
	}

	private NexusFile sampleNexusFile(NexusFile source, Set<String> drawn) throws ParseException {
		NexusFile out = new NexusFile();
		TaxaBlock taxa = NexusUtil.getTaxaBlock(source);
		if (taxa != null) {
			TaxaBlock newTaxa = new TaxaBlock();
			for (Object label : taxa.getTaxLabels()) {
				if (drawn.contains(label)) {
					newTaxa.addTaxLabel((String) label);
				}
			}
			newTaxa.setDimensionsNTax(newTaxa.getTaxLabels().size());
			out.addObject(newTaxa);
		}
		CharactersBlock chars = NexusUtil.getDataBlock(source);
		CharactersBlock newChars = new DataBlock();
		if (chars == null) {
			chars = NexusUtil.getCharactersBlock(source);
			newChars = new CharactersBlock();
		}
		newChars.setDataType(chars.getDataType());
		newChars.setMissing(chars.getMissing());
		newChars.setGap(chars.getGap());
		newChars.setMatchChar(chars.getMatchChar());
		for (Object symbol : chars.getSymbols()) {
			newChars.addSymbol((String) symbol);
		}
		newChars.setDimensionsNChar(chars.getDimensionsNChar());
		int ntax = 0;
		for (Object label : chars.getMatrixLabels()) {
			if (drawn.contains(label)) {
				newChars.addMatrixEntry((String) label);
				for (Object data : chars.getMatrixData((String) label)) {
					newChars.appendMatrixData((String) label, data);
				}
				ntax++;
			}
		}
		newChars.setDimensionsNTax(ntax);
		out.addObject(newChars);
		return out;
	}

	private NexusFile sampleAlignment(Alignment source, Set<String> drawn) {
		DataBlock data = new DataBlock();
		data.setDataType(source.symbolListForLabel(source.getLabels().get(0)).getAlphabet().getName());
		data.setGap("-");
		data.setMissing("?");
		data.setDimensionsNChar(source.length());
		int ntax = 0;
		for (String label : source.getLabels()) {
			if (drawn.contains(label)) {
				data.addMatrixEntry(label);
				data.appendMatrixData(label, source.symbolListForLabel(label).seqString());
				ntax++;
			}
		}
		data.setDimensionsNTax(ntax);
		NexusFile out = new NexusFile();
		out.addObject(data);
		return out;
	}

	/** @return the lineages and groups of the last draw, holding only the drawn taxa. */
	public TaxaGroupList getEncodedTaxaGroupList() {
		return this.encodedLineages;
	}

	/** @return the lineages and groups for a run without sampling, holding every taxon. */
	public TaxaGroupList makeFakeEncodedTaxaGroupList(TaxaGroupList lineages) {
		return copyHolding(lineages, null);
	}

	/** Copies the lineages and their groups, keeping the taxa in keep, or all when keep is null. */
	private static TaxaGroupList copyHolding(TaxaGroupList lineages, Set<String> keep) {
		TaxaGroupList copy = new TaxaGroupList();
		for (TaxaGroup lineage : lineages) {
			TaxaGroup newLineage = new TaxaGroup(lineage.getName());
			for (Iterator<TaxaGroup> groups = lineage.subgroupIterator(); groups.hasNext();) {
				TaxaGroup group = groups.next();
				TaxaGroup newGroup = new TaxaGroup(group.getName());
				for (Iterator<String> taxa = group.memberIterator(); taxa.hasNext();) {
					String taxon = taxa.next();
					if (keep == null || keep.contains(taxon)) {
						newGroup.addMember(taxon);
					}
				}
				newLineage.addSubgroup(newGroup);
			}
			copy.add(newLineage);
		}
		return copy;
	}
}
