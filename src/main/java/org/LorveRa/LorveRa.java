/*
 * Entry point that picks a mode from its arguments: --version prints the version and stops, any
 * other arguments go to the driver's command-line run whose collected output is printed, and no
 * arguments starts an interactive prompt loop.
 */
package org.LorveRa;

import java.io.IOException;
import java.util.Scanner;

import org.LorveRa.Exception.InvalidParamException;

public class LorveRa{

	private static String version = "0.9.5";

	public static void main(String[] args) throws IOException, InvalidParamException{
		
		LorveRaDriver spDt = new LorveRaDriver();
		Scanner userResponse = new Scanner(System.in);
		boolean runCommand = true;
		
		if(args.length > 0){
			if(args[0].equalsIgnoreCase("--version")){
				System.out.println("LorveRa v " + version);
				return;
			}

			//Non-Interactive mode. i.e. The params were passed at the command line.
			String response;
			if(runCommand){
				spDt.passCommandLine(args);
				response = spDt.getCommandLineOutput();
				System.out.println(response);
				return;
			}

		}else{
			//Interactive Mode. Permits user editing.
			while(!spDt.allParamsSet()){
				System.out.println(spDt.getNextParamQuery());
				// An answer rejected with InvalidParamException leaves the driver on the same
				// query, so the loop asks it again.
				spDt.passCurrParam(userResponse.nextLine());
			}

			spDt.runWithCurrSettings();
			return;
		}

	}

}
