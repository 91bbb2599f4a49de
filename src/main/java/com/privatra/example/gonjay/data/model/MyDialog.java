/*
 * Builds a bare AlertDialog from the given context through AlertDialog.Builder.create.
 */
package com.privatra.example.gonjay.data.model;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class MyDialog {
	
	public Dialog newDialog(Context context, String title){
		Dialog dialog =  new AlertDialog.Builder(context).create();
		return dialog;
	}
	
}
