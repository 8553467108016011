package org.LorveRa;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A named group of taxa. A lineage of the group file holds groups as subgroups, and each group
 * holds its taxa as members, with the amount of them to sample: a number or a proportion.
 */
public class TaxaGroup {

	private String name;
	private LinkedList<String> members = new LinkedList<String>();
	private LinkedList<TaxaGroup> subgroups = new LinkedList<TaxaGroup>();
	/** The number of taxa to sample, or -1 when a proportion is used. */
	private int numb = -1;
	/** The proportion of taxa to sample, or -1 when a number is used. */
	private float prop = -1;

	public TaxaGroup() {
		this(null);
	}

	public TaxaGroup(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void addMember(String taxon) {
		this.members.add(taxon);
	}

	public Iterator<String> memberIterator() {
		return this.members.iterator();
	}

	public void addSubgroup(TaxaGroup group) {
		this.subgroups.add(group);
	}

	public int numSubgroups() {
		return this.subgroups.size();
	}

	public Iterator<TaxaGroup> subgroupIterator() {
		return this.subgroups.iterator();
	}

	public void setNumb(int numb) {
		this.numb = numb;
		this.prop = -1;
	}

	public int getNumb() {
		return this.numb;
	}

	public void setProp(float prop) {
		this.prop = prop;
		this.numb = -1;
	}

	public float getProp() {
		return this.prop;
	}
}
