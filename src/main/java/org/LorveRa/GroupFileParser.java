package org.LorveRa;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

/**
 * Class to parse the Group file.
 * This object is passed a group file and returns a TaxaGroupList object.
 */

public class GroupFileParser {

    /** The group file name.**/
    String groupfile = "";

    /** Links the lineages defined in the groupfile.**/
    TaxaGroupList group;


    /**
     * Default Constructor
     */
    public GroupFileParser() {
        group = new TaxaGroupList();
    }

    /**
     * Constructor for passing the groupfile at the same time as instantiating the object.
     * @param groupfile file of interest, formatted according to the guidelines.
     * @throws FileNotFoundException if the file is not found.
     * @throws Exception if the file is formatted improperly.
     */
    public GroupFileParser(String groupfile) throws FileNotFoundException, Exception {	// passes the group filename during instantiation
        this.groupfile = groupfile;
        this.group = parseGroupFile(groupfile);
    }

    /**
     * @return the group of lineages defined in the group file.
     */
    public TaxaGroupList getTaxaGroupList() {
        return this.group;
    }

    /**
     * Reads in the groupfile, parses it and stores the groups defined in it.
     * Parsing stops at the first empty line.
     * @param fileName
     * @throws FileNotFoundException
     * @throws Exception if the proportions or number of repetitions is not a number.
     * @throws NumberFormatException
     */
    public TaxaGroupList parseGroupFile(String fileName) throws FileNotFoundException, Exception {
        TaxaGroupList ngroup = new TaxaGroupList();
        TaxaGroup lineage = new TaxaGroup();
        TaxaGroup grp = new TaxaGroup();
        Scanner sc = new Scanner(new File(fileName)); 
        String line = null;


        // Parsing stops at the first empty line, so later groups are ignored. Lines starting with
        // '#' are skipped.
        while (sc.hasNextLine() && (line = sc.nextLine()) != null && line.length() > 0) {	// while the scanner has more non-empty lines
            if (line.charAt(0) != '#') {
                Scanner grpsc = new Scanner(line);
                grpsc.useDelimiter("\\t");
                String[] input = new String[4];
                int index = 0;
                // Every data line needs four tab fields (taxon, group, lineage, sample); fewer
                // throw from next().
                while (index < 4) {						// loads each line into an array
                    input[index] = grpsc.next();
                    index++;
                }

                // this is for new lineages
                if (!input[2].trim().equals(lineage.getName())) { // creates a new lineage and a new subgroup in the group file.
                    lineage = new TaxaGroup(input[2].trim());				// names a new lineage
                    ngroup.add(lineage);				// adds the lineage to group
                    grp = new TaxaGroup(input[1].trim());						// starts a new group
                    lineage.addSubgroup(grp);			// adds the group to the new group
                    setSampleAmount(grp, input[3].trim());				// sets either the sample amount or proportion.
                    // this is if it's the same lineage 
                } else {
                    // Within a lineage, a group likewise starts only when its name changes from
                    // the previous line.
                    if (!input[1].trim().equals(grp.getName())) {		// if the subsequent entry is NOT the same group
                        grp = new TaxaGroup(input[1].trim());
                        lineage.addSubgroup(grp);
                        setSampleAmount(grp, input[3].trim());
                    }
                }
                grp.addMember(input[0].trim()); // adds the taxon to the correct group object
            }
        }
        sc.close();
        this.group = ngroup;
        return this.group;
    }

    /**
     * Sets the sample amounts 
     * @param sample number or proportion
     * @throws Exception if the proportions or number of repetitions is not a number.
     */
    private void setSampleAmount (TaxaGroup grp, String sample) throws Exception {

        // "5" sets a count and "0.5" sets a proportion; text that is neither throws
        // NumberFormatException.
        try {
            grp.setNumb(Integer.parseInt(sample));			// sets the number of samples
            // a NumberFormatException means the value is treated as a proportion
        } catch (NumberFormatException e) {
            try {
                grp.setProp(Float.parseFloat(sample));
            } catch (Exception e2) {
                throw e2;
            }
        } catch (Exception e) {
            throw e;
        }

    }
}
