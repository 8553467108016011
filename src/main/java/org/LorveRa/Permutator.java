package org.LorveRa;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Makes the species-delimitation hypotheses from the lineages of the group file. Each lineage
 * either stands as one species holding all its groups, or each of its groups stands as a species
 * of its own; every combination across the lineages is one hypothesis.
 */
public class Permutator {

	private TaxaGroupList lineages;

	public Permutator(TaxaGroupList lineages) {
		this.lineages = lineages;
	}

	/**
	 * @return the hypotheses, the first being every lineage as one species. A lineage of one
	 *         group has only that form.
	 */
	public LinkedList<TaxaGroupList> getAllPermutations() {
		LinkedList<TaxaGroupList> hypotheses = new LinkedList<TaxaGroupList>();
		hypotheses.add(new TaxaGroupList());
		for (TaxaGroup lineage : this.lineages) {
			LinkedList<TaxaGroupList> extended = new LinkedList<TaxaGroupList>();
			for (TaxaGroupList hypothesis : hypotheses) {
				TaxaGroupList lumped = copyOf(hypothesis);
				lumped.add(lineage);
				extended.add(lumped);
			}
			if (lineage.numSubgroups() > 1) {
				for (TaxaGroupList hypothesis : hypotheses) {
					TaxaGroupList split = copyOf(hypothesis);
					for (Iterator<TaxaGroup> iter = lineage.subgroupIterator(); iter.hasNext();) {
						split.add(iter.next());
					}
					extended.add(split);
				}
			}
			hypotheses = extended;
		}
		return hypotheses;
	}

	private static TaxaGroupList copyOf(TaxaGroupList list) {
		TaxaGroupList copy = new TaxaGroupList();
		copy.addAll(list);
		return copy;
	}
}
