/*
 * Checks the hypotheses Permutator builds, and their order, from the example group file and from
 * two lineages of two groups each.
 */
package org.LorveRa;

import static org.junit.Assert.assertEquals;

import java.util.LinkedList;

import org.junit.Test;

public class PermutatorTest {

	/**
	 * Joins group names with single spaces, so that a whole hypothesis compares as one string.
	 */
	private static String names(TaxaGroupList species) {
		StringBuilder out = new StringBuilder();
		for (TaxaGroup group : species) {
			out.append(group.getName()).append(' ');
		}
		return out.toString().trim();
	}

	@Test
	public void groupFileGivesLineagesAndEveryHypothesis() throws Exception {
		TaxaGroupList lineages = new GroupFileParser("example/groups.txt").getTaxaGroupList();
		assertEquals("L1 L2", names(lineages));
		assertEquals(1, lineages.get(0).numSubgroups());
		assertEquals(2, lineages.get(1).numSubgroups());
		// countMembers adds up the members of each lineage's groups: nine taxa in all.
		assertEquals(9, lineages.countMembers());

		LinkedList<TaxaGroupList> hypotheses = new Permutator(lineages).getAllPermutations();
		// L1 has one group, so it only stands lumped; L2 has two and may be lumped or split: 1 × 2
		// = 2 hypotheses.
		assertEquals(2, hypotheses.size());
		assertEquals("L1 L2", names(hypotheses.get(0)));
		// The split form puts L2's groups B and C in place of L2.
		assertEquals("L1 B C", names(hypotheses.get(1)));
		assertEquals(9, hypotheses.get(1).countMembers());
	}

	@Test
	public void everyCombinationOfLumpedAndSplitLineages() {
		TaxaGroupList lineages = new TaxaGroupList();
		for (String name : new String[] { "X", "Y" }) {
			TaxaGroup lineage = new TaxaGroup(name);
			lineage.addSubgroup(new TaxaGroup(name + "1"));
			lineage.addSubgroup(new TaxaGroup(name + "2"));
			lineages.add(lineage);
		}
		LinkedList<TaxaGroupList> hypotheses = new Permutator(lineages).getAllPermutations();
		// Each of the two lineages is lumped or split: 2 × 2 = 4. After X the list is [X], [X1
		// X2]; Y then adds its lumped form to both before its split form, so X's choice changes
		// fastest.
		assertEquals(4, hypotheses.size());
		assertEquals("X Y", names(hypotheses.get(0)));
		assertEquals("X1 X2 Y", names(hypotheses.get(1)));
		assertEquals("X Y1 Y2", names(hypotheses.get(2)));
		assertEquals("X1 X2 Y1 Y2", names(hypotheses.get(3)));
	}
}
