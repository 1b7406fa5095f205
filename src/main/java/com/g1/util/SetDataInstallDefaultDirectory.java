/*
 * Prepares installer variables for the one data feature picked by $V_DATA_INSTALL_CNT$: it records
 * how many features are chosen, reads that numbered feature entry and flags it as skipped or not,
 * and for a processed entry sets the media directory, country code and jar paths under
 * $EXTRACTOR_DIR$, with jar names chosen by $DB_LOADER_PROFILE$.
 */
package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class SetDataInstallDefaultDirectory extends CustomCodeAction {

   
    public String getInstallStatusMessage() {
        return "Execute Command";
    }

    public String getUninstallStatusMessage() {
        return "Execute Command";     
    }
    
    public void install(InstallerProxy ip) throws InstallException {
        
        String featureList = ip.substitute("$CHOSEN_INSTALL_FEATURE_LIST$");
        
    	if (featureList != null) {
        	// String.split keeps one element for an empty list, so an empty feature list still
        	// gives a count of 1; "ID,MC" gives 2.
        	String [] features = featureList.split(",");
        	if (features != null) {
        		int installCount =  features.length;
                ip.setVariable("$V_DATA_CNT$", installCount);
        	}
    	}
    	

        
        // Entries are numbered from 1, so 0 is treated as the first entry; a non-numeric value
        // throws NumberFormatException.
        int iDataNum = new Integer(ip.substitute("$V_DATA_INSTALL_CNT$")).intValue();
        
        if( iDataNum == 0 ) {
            iDataNum++;
        }


        // feature entries carry a 4-character prefix before the feature name
        String featureNumber =  "$CHOSEN_INSTALL_FEATURE_" + iDataNum + "$";
        // The resolved entry must have at least four characters or substring throws; for "SKIPUS"
        // the prefix is SKIP and the name US.
        String featureName = ip.substitute(featureNumber).substring(4);        
        String featurePrefix = ip.substitute(featureNumber).substring(0,4);

        ip.setVariable("$V_NAME$", featureName);
        if( featurePrefix != null && featurePrefix.equals("SKIP") ) {
            ip.setVariable("$SKIP_CURRENT$", "T");
            return;
        } else {
            ip.setVariable("$SKIP_CURRENT$", "F");
        }

        String dirCode = ip.substitute("$PRODUCT_DIRECTORY_PREFIX$");

        
        String extractorDir = ip.substitute("$EXTRACTOR_DIR$");
        String profile = ip.substitute("$DB_LOADER_PROFILE$");
        String pathToRoadFile = null;
        // Only ERM with feature CA differs, mapping to the -US directory; other cases use the
        // feature name, e.g. prefix P and feature DE give a directory ending in /P-DE.
        if( profile.equals("ERM") || featurePrefix.equals("CA") ){
            if( profile.equals("ERM") &&  featureName.equals("CA") ) {
                pathToRoadFile = extractorDir + "/" + dirCode + "-US";
            } else if( profile.equals("ERM") &&  !featureName.equals("CA") ) {
                pathToRoadFile = extractorDir + "/" + dirCode + "-" + featureName;
            } else {
                pathToRoadFile = extractorDir + "/" + dirCode + "-" + featureName;
            }
        } else {
            pathToRoadFile = extractorDir + "/" + dirCode + "-" + featureName;
        }
        ip.setVariable("$CURRENT_MEDIA_DIR$", pathToRoadFile);

        
        ip.setVariable("$CURRENT_SHORT_COUNTRY_CODE$", featureName);
        
               
        String jarFileName = null;
        String pedestrianJarFileName = null;
        // IGEO uses one geocode jar per feature and sets no pedestrian jar name; other profiles
        // use the fixed routing jars.
        if( profile.equals("IGEO") ) {
            jarFileName = "Geocode" + featureName + ".jar"; 
        } else {
            jarFileName = "Routing.Road.jar";
            pedestrianJarFileName = "Routing.Pedestrian.jar";
        }
        ip.setVariable("$CURRENT_MEDIA_FILE$", pathToRoadFile + "/" + jarFileName);        
        ip.setVariable("$CURRENT_PEDESTRIAN_MEDIA_FILE$", pathToRoadFile + "/" + pedestrianJarFileName);
        
        // These secondary variables are set only here, so for other features they keep any earlier
        // value.
        if( profile.equals("ERM") && (featureName.equals("US") || featureName.equals("CA"))) {
            ip.setVariable("$CURRENT_SECONDARY_MEDIA_FILE$", pathToRoadFile + "/Routing.Road1.jar");
        	ip.setVariable("$CURRENT_SECONDARY_PEDESTRIAN_MEDIA_FILE$", pathToRoadFile + "/Routing.Pedestrian1.jar");
        }
        

    }

    public void uninstall(UninstallerProxy up) throws InstallException {

    }

}
