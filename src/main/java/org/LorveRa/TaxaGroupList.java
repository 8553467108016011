package org.LorveRa;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * An ordered list of taxa groups: the lineages of the group file, or the species of one
 * species-delimitation hypothesis.
 */
public class TaxaGroupList extends LinkedList<TaxaGroup> {

	/**
	 * @return the number of taxa in the list: a group's own members, or those of its subgroups.
	 */
	public int countMembers() {
		int count = 0;
		for (TaxaGroup group : this) {
			count += countMembers(group);
		}
		return count;
	}

	private static int countMembers(TaxaGroup group) {
		int count = 0;
		if (group.numSubgroups() > 0) {
			for (Iterator<TaxaGroup> iter = group.subgroupIterator(); iter.hasNext();) {
				count += countMembers(iter.next());
			}
		} else {
			for (Iterator<String> iter = group.memberIterator(); iter.hasNext(); iter.next()) {
				count++;
			}
		}
		return count;
	}
}
