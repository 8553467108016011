/*
 * Reads a tab-separated configuration file and fills two insertion-ordered maps keyed by the first
 * field of each line: one holds the sequence model, the other the scale factor. Each call to
 * parseSeqModelFile adds to the same maps. A repeated name overwrites the earlier value but keeps
 * its original position. The getters return the live maps, not copies.
 */
package org.LorveRa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Scanner;

/**
 * Parses the LociInfo.conf file
 */

public class LociInfoParser {
    private LinkedHashMap<String,Float> stemScaleMap;
    private LinkedHashMap<String,String> SeqModelMap;

    public LociInfoParser() {
        stemScaleMap = new LinkedHashMap<String,Float>();
        SeqModelMap = new LinkedHashMap<String,String> ();
    }

    public void parseSeqModelFile(String seqModelFile) throws FileNotFoundException, IOException {
        File sF = new File(seqModelFile);
        FileReader fr = new FileReader(sF);
        BufferedReader br = new BufferedReader(fr);

        int fNameIndex = 0;
        int modIndex = 1;
        int sFactorIndex = 2;

        String line = null;

        while ((line=br.readLine())!=null) {
            // Empty lines and lines starting with '#' are skipped.
            if (line.length() > 0 && line.charAt(0) != '#') {
                Scanner sc = new Scanner(line);
                // The delimiter is a single tab, so two adjacent tabs yield an empty field and
                // shift the columns; for example "a.nex\tHKY\t0.5" gives key "a.nex", model "HKY"
                // and factor 0.5.
                sc.useDelimiter("\\t");

                String[] values = new String [3];

                int i = 0;
                // A line with fewer than three fields makes sc.next() throw
                // NoSuchElementException; fields after the third are ignored.
                while (i < 3) {
                    values[i] = sc.next();
                    i++;
                }
                // adds the values to the maps
                String userFName = values[fNameIndex];
                String seqModel = values [modIndex];
                // A non-numeric third field throws NumberFormatException out of the method;
                // entries stored from earlier lines stay in both maps.
                Float sFactor = Float.parseFloat(values [sFactorIndex]);

                this.stemScaleMap.put(userFName, sFactor);
                this.SeqModelMap.put(userFName, seqModel);
            }
        }
        br.close();
    }

    public LinkedHashMap<String, Float> getSTEMScaleMap() {
        return this.stemScaleMap;
    }

    public LinkedHashMap<String, String> getSeqModelMap() {
        return this.SeqModelMap;
    }
}
