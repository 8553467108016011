package org.LorveRa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Scanner;

/**
 * Creates the AIC matrix file.
 */

public class AICMatrixWriter {

    /** The number of replicates**/
    int reps;

    /** The number of permutations**/
    int perms;

    /** The output file where the AIC statistics are written.**/
    String fileName;

    /** The list of permutations**/
    LinkedList<TaxaGroupList> permList;




    /**
     * Default constructor.
     * @param reps The number of replicates
     * @param perms The number of permutations
     * @param fileName The output file where the AIC statistics are written.
     * @param permList The list of permutations.
     */
    public AICMatrixWriter(int reps, int perms, String fileName, LinkedList<TaxaGroupList> permList ) {
        this.reps = reps;
        this.perms = perms;
        this.fileName = fileName;
        this.permList = permList;
    }

    /**
     * Creates the AIC matrix file.
     * @param outputfolder
     * @param runName
     * @param hasExtra boolean determines the location of the AIC score
     * @throws IOException
     */
    public void makeAICMatrix(String outputfolder, String runName, boolean hasExtra) throws IOException {	// method to make the AIC(M) matrix

        // createNewFile returns false when the file already exists, so an existing AIC file is
        // never overwritten; the run fails with an IOException instead.
        File file = new File(this.fileName);
        if (file.createNewFile()) {
            FileWriter fw = new FileWriter(file);
            try {
                writeTopRepLine(fw,reps);
                // Each stage feeds the next: averages and k give AICc, AICc gives delta i, delta i
                // gives likelihood, likelihood gives the weights.
                float[][] aicMat = getAICMatrix(outputfolder,runName,hasExtra);
                // Re-reads the same cells as raw text so that cells which failed to parse can still be
                // written as found.
                String[][] oldValueMat = getOtherValueMatrix(outputfolder,runName,hasExtra);
                int[] kList = getKList(outputfolder,runName,hasExtra);
                float[] aicAvgs = getAICAvgs(aicMat);
                float[] aiccs = getavgAICcs(aicAvgs,kList);
                float[] deltaIs = getDeltaIs(aiccs);
                float[] modelLikelihoods = getModelLikelihood(deltaIs);
                float[] wis = getWeights(modelLikelihoods);
                writeAICMatrix(fw, aicMat, oldValueMat, aicAvgs, kList, aiccs, deltaIs, modelLikelihoods, wis);	// writes to the aic matrix file.
            } finally {
                fw.close();
            }
        } else throw new IOException("This file: " + file.getAbsolutePath() + " could not be made.");
    }

    /**
     * Writes the header to the AIC file
     * @param fw The FileWriter
     * @param reps The number of replicates
     * @throws IOException
     */
    private void writeTopRepLine(FileWriter fw, int reps) throws IOException {

        fw.write("#For ease of interpretation, please open this file in a data spreadsheet program and sort the results " +
                " by the AICc in ascending order.\n");
        fw.flush();

        String topRepLine = new String();
        topRepLine += "\treplicate\n"; 	// top replicate line
        topRepLine += "permutation\t";	// top permutation line

        // For example, with 3 replicates this line is "permutation\t0\t1\t2\tavg\t".
        for (int i = 0; i<reps; i++) {	// adds a tab delimited list from 0 to reps-1 for example if 10 replicates were used topLine = 0	1	2	3	4	5	6	7	8	9
            topRepLine+=i + "\t";
        }
        topRepLine += "avg\t";

        fw.write(topRepLine);
        fw.flush();

        // Continues the same row after "avg", so the header columns match the order written per
        // row in writeAICMatrix.
        String bottomLine = new String();
        bottomLine += "k" + "\t";
        bottomLine += "AICc" + "\t";
        bottomLine += "deltai" + "\t";
        bottomLine += "Model-likelihood" + "\t";
        bottomLine += "wi" + "\n";

        fw.write(bottomLine);
        fw.flush();
    }

    /**
     * Gets the AIC matrix for the specified run.
     * @param outputfolder
     * @param runName
     * @param hasExtra boolean determines the location of the AIC score
     * @return the AIC matrix
     * @throws IOException
     */
    private float[][] getAICMatrix(String outputfolder, String runName, boolean hasExtra) throws IOException {

        // Rows are permutations and columns are replicates; each cell comes from line i of
        // replicate file j.
        float[][] aicMat = new float [this.perms][this.reps];

        for (int i = 0; i < this.perms; i++) {
            for (int j = 0; j < this.reps; j++) {
                String value = getAICFromOutput(i,j,outputfolder,runName,hasExtra);
                try {
                    aicMat[i][j] = Float.parseFloat(value);
                } catch (NumberFormatException e) {
                    // This sentinel must match the checks in getAICAvgs and writeAICMatrix. A real
                    // score equal to it would also be treated as unparsed.
                    aicMat[i][j] = Integer.MAX_VALUE;	// marks a value that could not be parsed
                }
            }
        }
        return aicMat;
    }

    /**
     * Gets a matrix of other values, used for bad numbers
     * @param outputfolder
     * @param runName
     * @param hasExtra boolean determines the location of the AIC score
     * @return the matrix of "other values"
     * @throws IOException
     */

    private String[][] getOtherValueMatrix(String outputfolder, String runName, boolean hasExtra) throws IOException {

        String[][] aicMat = new String [this.perms][this.reps];

        for (int i = 0; i < this.perms; i++) {
            for (int j = 0; j < this.reps; j++) {
                String value = getAICFromOutput(i,j,outputfolder,runName,hasExtra);
                aicMat[i][j] = value;
            }
        }
        return aicMat;
    }


    /**
     * Gets the AIC averages
     * @param aicMatrix the AIC matrix
     * @return AIC averages
     */
    private float[] getAICAvgs(float[][] aicMatrix) {

        // Averages skip sentinel cells. If every replicate of a row is a sentinel, goodNums is 0
        // and the average is NaN.
        float[] aicAvgs = new float[this.perms];
        for (int i = 0; i<this.perms; i++) {
            float tot = 0;
            int goodNums = 0;
            for (int j = 0; j < this.reps; j++) {
                if (aicMatrix[i][j]!=Integer.MAX_VALUE) {
                    tot+=aicMatrix[i][j];
                    goodNums++;
                }
            }
            aicAvgs[i] = tot/goodNums;
        }

        return aicAvgs;
    }

    /**
     * Gets the k used to calculate the AICc scores.
     * @param outfolder
     * @param runName
     * @param hasExtra boolean determines the location of the AIC score
     * @return the list of ks
     * @throws IOException
     */
    private int[] getKList(String outfolder, String runName, boolean hasExtra) throws IOException {

        // A k that cannot be parsed is stored as Integer.MAX_VALUE.
        int[] out = new int[perms];
        for (int i = 0; i< perms; i++) {
            String value = getKFromOutput(i,outfolder,runName,hasExtra);
            try {
                out[i] = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                out[i] = Integer.MAX_VALUE;
            }
        }
        return out;
    }

    /**
     * Gets the k used to calculate the AICc scores.
     * @param perm The permutation of interest.
     * @param outfolder The output folder for the STEM output and the AIC file.
     * @param runName The name for this run
     * @param hasExtra boolean determines the location of the AIC score.
     * @return The k used to calculate AICc score.
     * @throws IOException
     */
    private String getKFromOutput(int perm, String outfolder, String runName, boolean hasExtra) throws IOException {

        // k is read only from the replicate 0 file, so all replicates are taken to share the same
        // k per permutation.
        File fn = new File(outfolder + runName + "/STEMOUT" + 0 + ".txt");

        if (!fn.canRead()) {
            throw new IOException("Output File: " + fn.getAbsolutePath() +
            " could not be read.");
        }
        FileReader fr = new FileReader(fn);
        BufferedReader br = new BufferedReader(fr);
        int currLine = 0;
        String line = null;
        // Both branches leave line holding the 0-based line numbered perm. If the file is shorter,
        // line ends up null.
        if (perm == 0) {
            line=br.readLine();
        } else {
            while (currLine <= perm) {
                line = br.readLine();
                if (line == null) break;
                currLine++;
            }
        }
        br.close();

        int i = 0;
        Scanner sc = new Scanner(line);
        sc.useDelimiter("\t");
        // Returns the 5th tab field, or the 6th when hasExtra is set. With fewer fields it returns
        // the last field present.
        int colNum = 5;
        String output = null;
        if (hasExtra) colNum = 6;
        while (sc.hasNext() && i < colNum) {
            output=sc.next();
            i++;
        }
        return output;
    }

    /**
     * Gets the AICcs.
     * @param aicAvgs
     * @param ks
     * @return
     */
    private float[] getavgAICcs(float[] aicAvgs, int[] ks) {
        float[] out = new float[this.perms];
        for (int i = 0; i< this.perms; i++) {
            int k = ks[i];
            // This is the small-sample correction with n = reps. For example, k = 3 and reps = 10
            // add 2*3*4/6 = 4. reps must exceed k + 1 for a finite, positive term.
            out[i] = aicAvgs[i] + 2.0f*k*(k+1)/(this.reps-k-1);	// AICc
        }
        return out;
    }

    /**
     * Gets the deltai values for the models.
     * @param aiccs
     * @return
     */
    private float[] getDeltaIs(float[] aiccs) {
        float[] deltas = new float[this.perms];
        float[] orderedaiccs = new float[aiccs.length];

        for (int i = 0; i<aiccs.length; i++) {
            orderedaiccs[i] = aiccs[i];		// copies the sample array
        }
        // Sorting a copy only finds the minimum; the deltas stay in the original permutation
        // order. For example, AICc {12, 10, 15} gives deltas {2, 0, 5}.
        Arrays.sort(orderedaiccs);	// sorts so that the left delta i value corresponds to the model with the
        // lowest AIC score.
        float low = orderedaiccs[0];
        for (int i = 0; i<this.perms; i++) {
            deltas[i] = aiccs[i] - low;
        }
        return deltas;
    }

    /**
     * Get the model likelihoods.
     * @param deltas
     * @return
     */
    private float[] getModelLikelihood(float[] deltas) {
        float[] out = new float[this.perms];
        for (int i = 0; i<this.perms; i++) {
            // For example, delta 0 gives 1, delta 2 gives about 0.368 and delta 5 gives about
            // 0.082.
            out[i] = (float) Math.exp(-0.5 *deltas[i]);
        }
        return out;
    }

    /**
     * Gets the weights.
     * @param likelihood
     * @return
     */
    private float[] getWeights(float[] likelihood) {
        // Weights are likelihoods scaled to sum to 1. For example, {0.368, 1, 0.082} (sum 1.45)
        // gives about {0.254, 0.690, 0.057}.
        float[] out = new float[this.perms];
        float sum = 0;
        for (int i = 0; i<this.perms; i++) {
            sum+=likelihood[i];
        }
        for (int i = 0; i<this.perms; i++) {
            out[i] = likelihood[i]/sum;
        }
        return out;
    }

    /**
     * Writes the AIC matrix file.
     * @param fw The FileWriter
     * @param aicMat
     * @param oldValueMat
     * @param aicAvgs
     * @param kList
     * @param aiccs
     * @param deltaIs
     * @param modelLikelihoods
     * @param wis
     * @throws IOException
     */
    private void writeAICMatrix(FileWriter fw, float[][] aicMat, String [][] oldValueMat,
            float[] aicAvgs, int[] kList, float[] aiccs, float[] deltaIs, float[] modelLikelihoods, float[] wis)
            throws IOException {
        // permList must hold at least perms entries, in the same order as the rows of the output
        // files.
        for (int i = 0; i<perms; i++) {
            TaxaGroupList permutation = permList.get(i);					// gets the permutation
            writePermInfo(fw,permutation);								// writes the permutation info
            String nextLine = new String();

            for (int j = 0; j<reps; j++) {
                // Sentinel cells are written with their original text rather than the sentinel
                // number.
                if (aicMat[i][j]!=Integer.MAX_VALUE) {
                    nextLine+=aicMat[i][j] + "\t";
                } else nextLine+=oldValueMat[i][j] + "\t";
            }

            nextLine+=aicAvgs[i] + "\t";		// average AIC scores
            nextLine+=kList[i] + "\t";
            nextLine+=aiccs[i] + "\t";
            nextLine+=deltaIs[i] + "\t";
            nextLine+=modelLikelihoods[i] + "\t";	// model likelihood i's
            nextLine+=wis[i] + "\n";			// wi

            fw.write(nextLine);		// writes the line in the summary file.
            fw.flush();
        }

        // This closes the writer opened in makeAICMatrix; nothing may be written to fw afterwards.
        fw.close();

    }
    /**
     * Writes the permutation.
     * @param fw The FileWriter
     * @param permutation The current permutation.
     * @throws IOException
     */
    private void writePermInfo(FileWriter fw, TaxaGroupList permutation) throws IOException {
        String line = new String();
        // Names are joined with ", " and the last one ends the cell with a tab. An empty list
        // writes no cell at all.
        Iterator<TaxaGroup> iter = permutation.iterator();
        while (iter.hasNext()) {
            TaxaGroup grp = iter.next();
            if (iter.hasNext()) {
                line+=grp.getName() + ", ";
            } else line+=grp.getName() + "\t";
        }
        fw.write(line);
        fw.flush();
    }


    /**
     * Gets the aic value for an output file.
     * @param perm
     * @param rep
     * @param outfolder
     * @param runName
     * @param hasExtra boolean determines the location of the AIC score.
     * @return
     * @throws IOException
     */
    private String getAICFromOutput (int perm, int rep, String outfolder, String runName, boolean hasExtra) throws IOException {
        // Each call opens replicate file rep and reads down to the 0-based line perm. The file
        // needs at least perm + 1 lines.
        File fn = new File(outfolder + runName + "/STEMOUT" + rep + ".txt");

        if (!fn.canRead()) {
            throw new IOException("Output File: " + fn.getAbsolutePath() +
            " could not be read.");
        }
        FileReader fr = new FileReader(fn);
        BufferedReader br = new BufferedReader(fr);
        int currLine = 0;
        String line = null;

        while (currLine<=perm) {
            line=br.readLine();
            if (line == null) break;
            currLine++;
        }
        br.close();

        int i = 0;
        Scanner sc = new Scanner(line);
        sc.useDelimiter("\t");
        // Returns the 4th tab field, or the 5th when hasExtra is set; the k column sits one place
        // further right.
        int colNum = 4;
        String output = null;
        if (hasExtra) colNum = 5;
        while (sc.hasNext() && i < colNum) {
            output=sc.next();
            i++;
        }
        return output;
    }	
}
