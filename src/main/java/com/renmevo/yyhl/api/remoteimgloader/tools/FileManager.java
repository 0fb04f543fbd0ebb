package com.renmevo.yyhl.api.remoteimgloader.tools;

import com.renmevo.yyhl.RenmeVoApplication;

public class FileManager {

	public static String getSaveFilePath() {

		// Both paths end with a slash, so a file name can be appended directly.
		if (CommonUtil.hasSDCard()) {
			return CommonUtil.getRootFilePath() + RenmeVoApplication.getInstance().getPackageName() + "/files/";
		} else {
			return CommonUtil.getRootFilePath() + RenmeVoApplication.getInstance().getPackageName() + "/files/photo/";
		}
	}
}
