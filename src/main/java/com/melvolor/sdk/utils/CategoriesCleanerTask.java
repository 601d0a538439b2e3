/*
 * Keeps a pipe-delimited retailer/category CSV, copied once from the app's assets into its
 * external files directory, and derives an editable category tree from it. categoryForEdit parses
 * each line into RRetailer and parent-linked RRetailerCategory objects, limited to stores listed
 * in the resource arrays, and caches the flat result in the static CATEGORY_ITEMS. Running the
 * task shows a progress dialog, rewrites the CSV in the background with itemName stripped from
 * retailer and category fields, then on the UI thread drops matching entries from the adapter,
 * reapplies filterQuery and hides the dialog. onPostExecute iterates CATEGORY_ITEMS, so
 * categoryForEdit must have run before the task executes.
 */
package com.melvolor.sdk.utils;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RRetailer;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RRetailerCategory;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.utils.AsyncTaskEx;
import com.melvolor.sdk.internal.utils.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoriesCleanerTask extends AsyncTaskEx<Void, Void, Void> {

	/**
	 * Shared cache of the last categoryForEdit result, read later by onPostExecute to find which
	 * adapter entries to remove.
	 */
	public static List<RRetailerCategory> CATEGORY_ITEMS = null;
	public final static String MELVOLOR_CSV = "melvolor.csv";
	private int position;
	private CharSequence itemName;
	private ArrayAdapter<RRetailerCategory> adapter;
	private String filterQuery;

	public CategoriesCleanerTask(int position, CharSequence itemName,
			ArrayAdapter<RRetailerCategory> adapter, String filterQuery) {

		this.position = position;
		this.adapter = adapter;
		this.itemName = itemName;
		this.filterQuery = filterQuery;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		CApplication.BUS.post(ProgressDialogEvent.show());
	}
	@Override
	protected Void doInBackground(Void... params) {
		// The CSV lives in external storage so that edits persist; the asset copy is made only
		// when no file exists yet.
		File tempFile = new File(CApplication.instance().getExternalFilesDir(null), MELVOLOR_CSV);
		if (!tempFile.exists()) {
			copyAssets();
		}
		try {
			// IOExceptions are only printed here, so onPostExecute still runs and updates the
			// adapter even if the file was not rewritten.
			removeRetailers(tempFile);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// Matching is by name alone, so every cached category with that name, under any retailer,
		// is removed from the adapter.
		for (RRetailerCategory item : CATEGORY_ITEMS){
			if(item.getName().equals(itemName)) {
				adapter.remove(item);
			}
		}
		
		Filter filter = adapter.getFilter();

		if (filter != null) {
			// Filtering is reapplied with the caller's query so the list reflects the removal
			// while keeping the current search.
			filter.filter(null);
			filter.filter(filterQuery);
		}
		adapter.notifyDataSetChanged();
		
		CApplication.BUS.post(ProgressDialogEvent.hide());
	}

	public static List<RRetailerCategory> categoryForEdit()
			throws IOException {
		List<RRetailerCategory> categoryItems = new ArrayList<RRetailerCategory>();
		File tempFile = new File(CApplication.instance().getExternalFilesDir(null), MELVOLOR_CSV);
		if (!tempFile.exists()) {
			copyAssets();
		}
		BufferedReader br = new BufferedReader(new FileReader(tempFile));
		String line = "";

		List<String> stores = new ArrayList<>();
		List<String> storesId = new ArrayList<>();
		Collections.addAll(stores,CApplication.instance().getResources().getStringArray(R.array.retailigence_stores));
		Collections.addAll(storesId,CApplication.instance().getResources().getStringArray(R.array.retailigence_stores_id));
		int i;
		Map<String, RRetailer> retailerKeyedByName = new HashMap<>();
		Map<RRetailer, Map<String, RRetailerCategory>> treeKeyedByRetailerAndName = new HashMap<>();
		Map<String, RRetailerCategory> treeKeyedByName = null;
		RRetailer retailer = null;
		RRetailerCategory retailerCategory = null;
		String retailerName = null;
		String categoryName = null;
		String[] categories = null;
		String path = null;
		while ((line = br.readLine()) != null) {
			String deliminator = "\\|";
			String[] data = line.split(deliminator);
			// Lines need at least three fields; because String.split drops trailing empty strings,
			// a rewritten line such as "ShopA|" with every category removed yields one field and
			// is skipped.
			if (data.length < 3) {
				continue;
			}
			retailerName = data[0];
			categories = data[1].split(",");
			
			// Rows whose retailer was replaced by "*" during removal are skipped here unless the
			// store list itself contains "*".
			if(!stores.contains(retailerName)){
				continue;
			}

			retailer = retailerKeyedByName.get(retailerName);
			if(retailer == null && !retailerName.equals("*")){
				retailer = new RRetailer();
				retailer.setName(retailerName);
				// Store names and ids come from two resource arrays matched by position, so both
				// arrays must list stores in the same order.
				retailer.setRetailerId(storesId.get(stores.indexOf(retailerName)));
				retailerKeyedByName.put(retailerName, retailer);
			}
			
			treeKeyedByName = treeKeyedByRetailerAndName.get(retailer);
			if(treeKeyedByName == null){
				treeKeyedByName = new HashMap<String, RRetailerCategory>();
				treeKeyedByRetailerAndName.put(retailer, treeKeyedByName);
			}
			
			// Categories are keyed by their dotted path so that each one can find its parent
			RRetailerCategory parent;
			path = "";
			for (i = 0; i < categories.length; i++) {
				categoryName = categories[i];
				// Example: "Food,Dairy,Milk" creates keys "Food", "Food.Dairy" and
				// "Food.Dairy.Milk"; for "Food.Dairy" the parent is looked up as "Food", i.e. the
				// path with its trailing dot cut off. A key already present is reused, so shared
				// prefixes across lines build one tree.
				if (treeKeyedByName.get(path+categoryName) == null) {
					retailerCategory = new RRetailerCategory(retailer, null);
					retailerCategory.setName(categoryName);
					if(!TextUtils.isEmpty(path)){
						parent = treeKeyedByName.get(path.substring(0, path.length()-1));
						retailerCategory.setParent(parent);
					} 
					treeKeyedByName.put(path+categoryName, retailerCategory);
					
				}
				path += categoryName+".";
			}
		}
		
		i = 0;
		// Gives each configured store an RRetailer in retailerKeyedByName, even stores with no CSV
		// rows, using the store's position for its id.
		for(String storeName : stores){
			if(retailerKeyedByName.get(storeName) == null){
				retailer = new RRetailer();
				retailer.setName(storeName);
				retailer.setRetailerId(storesId.get(i));
				retailerKeyedByName.put(storeName, retailer);
			}
			i++;
		}

		br.close();
		// Categories of all retailers are flattened into one list; order follows HashMap iteration
		// and is not defined.
		for(Map<String, RRetailerCategory> cats : treeKeyedByRetailerAndName.values()) {
			for (RRetailerCategory category : cats.values()) {
				categoryItems.add(category);
			}
		}
		CATEGORY_ITEMS = categoryItems;
		
		return categoryItems;
	}

	private void removeRetailers(File tempFile)
			throws IOException {
		String fileName = "file";
		String extension = ".csv";

		// The temporary file is created in the same directory as the CSV so the final rename
		// replaces it in place.
		File transFile = File.createTempFile(fileName, extension,
				tempFile.getParentFile());
		BufferedReader br = new BufferedReader(new FileReader(tempFile));
		BufferedWriter bw = new BufferedWriter(new FileWriter(transFile));
		String line = "";

		StringBuilder sb = null;
		while ((line = br.readLine()) != null) {
			String deliminator = "\\|";
			String[] data = line.split(deliminator);
			if (data.length < 3) {
				continue;
			}
			String retailerName = data[0];
			String[] categories = data[1].split(",");
			sb = new StringBuilder();
			// Example with itemName "Dairy": "ShopA|Food,Dairy|x" becomes "ShopA|Food|*", and
			// "Dairy|Milk|x" becomes "*|Milk|*"; the original third field is always dropped.
			if (!retailerName.equals(itemName)) {
				sb.append(retailerName + "|");
			} else {
				sb.append("*|");
			}
			String separator = "";
			for (int i = 0; i < categories.length; i++) {
				if (!categories[i].equals(itemName)) {
					sb.append(separator).append(categories[i]);
					separator = ",";
				}
			}
			// The trailing "|*" is added only when at least one category survived, so a line whose
			// categories were all removed is written with fewer than three fields and ignored on
			// later reads.
			if (!separator.isEmpty()) {
				sb.append("|*");
			}

			bw.write(sb.toString());
			bw.newLine();
		}

		br.close();
		bw.close();
		// The original is deleted before the rename; the return values of delete and renameTo are
		// not checked.
		tempFile.delete();
		transFile.renameTo(tempFile);

	}

	/**
	 * Copy failures are logged rather than thrown, so callers go on to open the file and get a
	 * FileNotFoundException if the copy never happened.
	 */
	private static void copyAssets() {
		AssetManager assetManager = CApplication.instance().getAssets();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open(MELVOLOR_CSV);
			File outFile = new File(CApplication.instance().getExternalFilesDir(null), MELVOLOR_CSV);
			out = new FileOutputStream(outFile);
			copyFile(in, out);
		} catch (IOException e) {
			Log.e("tag", "Failed to copy asset file: " + MELVOLOR_CSV, e);
		} finally {

			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// NOOP
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// NOOP
				}
			}
		}
	}

	private static void copyFile(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		// Copies in 1KB chunks until read returns -1 at end of stream, writing only the bytes
		// actually read each time.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
