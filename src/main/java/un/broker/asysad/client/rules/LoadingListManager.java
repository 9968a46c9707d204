package un.broker.asysad.client.rules;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import so.kernel.client.ClientHTVerifier;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.HTVerifier;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.SubDocument;

import un.broker.asysad.DS_LoadingList;
import un.broker.asysad.R_TestBIC_Code;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * LoadingListManager is used to manage all the loading list operations done in
 * the SAD document.
 * <p>
 * A loading list is used in SAD to describe in the same document, the packages
 * and weight status of the goods declared. For this, the declaration is composed
 * of 1 or more items and each item can be described by 1 or more lines
 * of loading.
 * <p>
 * When adding a loading line, some rules apply:<br>
 * - All the checked fields of the loading list line must be filled.<br>
 * - The combination Item number + Transportation reference + Container number
 * must not exist.<br>
 * - The container number must be compliant with the container syntax and,
 * when enabled, the BIC check.<br>
 * <p>
 * The packages and weight of all the loading lines can be cross checked
 * against the totals declared in the items.
 */
public class LoadingListManager {
	
	/**
	 * Possible results of the business check
	 */
	public static enum BusinessCheckResult {EMPTY_FIELD, SUCCESS, NO_ITEM, KEY_COMBINATION_USED, NO_PACKAGE_OR_WEIGHT_MATCH, CONTAINER_SYNTAX_INCORRECT, BIC_CHECK_ERROR};
	
	/**
	 * Fields to check when checking if the loading list line to check is not empty.
	 */
	private static String[] fieldsToCheck = null;
	
	/**
	 * Fields to copy from the loading list to the newly added loading list line or even to the
	 * corresponding subdoc
	 */
	private static String[] fieldsToCopy = null;

	//	 Pattern is to be used to check the container number's syntax
	private Pattern containerVerifier = null;
		
	/**
	 * Used to enable or disable the CheckBIC feature.
	 */
	private boolean bicCheckEnabled = "Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.BICCheck"));
	
	/**
	 * Holds the computed error message after a BIC check.
	 */
	private String bicCheckErrorMsg = null;
	
	
	/**
	 * Checks if all the fields of a loading list line are not empty (filled)
	 * @param ds <code>DataSet</code> to check
	 * @return <code>true</code> if all the fields are filled, <code>false</code> otherwise
	 */
	private boolean checkLoadingListLineNotEmpty(DataSet ds){
		// Fails on the first empty field. CTN.NBR is not in the list, so a line without a
		// container number passes this check.
		for (String s:getFieldsToCheck())
			if (isFieldEmpty((DataField)ds.getData(s)))
				return false;
		return true;
	}

	
	/**
	 * Is the field empty.
	 * This helper method is useful to check whether a field is empty or not.
	 * The field is empty when:
	 * <ul>
	 * <li>the field content is <code>null</code>.</li>
	 * <li>the field content is a string filled with whitespaces.</li>
	 * </ul>
	 * @param fieldToCheck
	 * @return <code>true</code> if the field is empty, <code>false</code> if the field is something filled.
	 */
	public boolean isFieldEmpty(DataField fieldToCheck){
		// The assert runs only with -ea. Without it, a null field fails on getContent.
		assert fieldToCheck != null;
		Object content =  fieldToCheck.getContent();
		if (content == null)
			return true;
		// Whitespace-only text counts as empty. Any non-null non-string content, a numeric 0
		// included, counts as filled.
		if (content instanceof String && ((String)content).trim().length() == 0)
			return true;
		return false;
	}
	
	
	/**
	 * Add a loading list line.
	 * <p>
	 * The pre-requisite of this call is that all the checked fields (see {@link #getFieldsToCheck()}
	 * are filled and all the {@link #fieldsToCopy} are filled too.
	 * 
	 * @param ds
	 *            the <code>DataSet</code> containing the data to add
	 * @param sds
	 *            the <code>KNumberedSubDataSet</code> on which to add a <code>DataSet</code>
	 * @return a <code>BusinessCheckResult</code> indicating the result of the
	 *         "addLoadingListLine" flow
	 */
	public BusinessCheckResult addLoadingListLine(DataSet ds, KNumberedSubDataSet sds) {
		Document sad = sds.getDocument();
		// check loading list line
		BusinessCheckResult result = checkLoadingList(ds, sds, -1);
		if (result != BusinessCheckResult.SUCCESS)
			return result;
		// checkLoadingList has already placed itmNbr in 1..countDocuments(), so
		// getDocument(itmNbr) below is in range.
		int itmNbr = ds.ds("ITM").de("NBR").getInt();
		// create the object to add to the sds
		KNumberedSubDataSet items = (KNumberedSubDataSet) sad.ds("ITM");
		SubDocument newSubDoc = new DS_LoadingList();
		// copy some info from the content of "sds" to the sub doc created (at the
		// "normal" level)
		copyFields(sds, newSubDoc.ds("normal"));
		// copy some info from the item level to the sub doc
		DataSet item = items.getDocument(itmNbr).ds("normal");
		// Package type code and name always come from the referenced item, never from the entered
		// line.
		newSubDoc.ds("PCK").de("TYP").copyFrom(item.ds("PCK").ds("TYP").de("COD"));
		newSubDoc.ds("PCK").de("NAM").copyFrom(item.ds("PCK").ds("TYP").de("NAM"));
		// reset fields copied
		for (String str:getFieldsToCopy())
			sds.getData(str).tryToSetContent(null);
		// at last add to the sds
		sds.addDocument(newSubDoc);

		return BusinessCheckResult.SUCCESS;
	}
	
	
	/**
	 * Check all the fields of the loading list line: not empty,
	 * valid item number, container syntax, combination of keys not used yet.
	 * 
	 * @param ds the <code>DataSet</code> to check (i.e. the loading list line)
	 * @param sds the <code>KNumberedSubDataSet</code> containing all the lines of loading lists
	 * @param updateRow the row used for update, -1 for adding.
	 * @return <code>SUCCESS</code> if the checks are successfull
	 * <code>EMPTY_FIELD</code> is at least one field is empty
	 * <code>NO_ITEM</code> if the item number doesn't reference an existing item
	 * <code>KEY_COMBINATION_USED</code> if the combination of keys provided used to uniquely identify the loading list line is already in use
	 */
	public BusinessCheckResult checkLoadingList(DataSet ds, KNumberedSubDataSet sds, int updateRow){
		// check not empty
		if (!checkLoadingListLineNotEmpty(ds))
			return BusinessCheckResult.EMPTY_FIELD;
		
		
		int itmNbr = ds.ds("ITM").de("NBR").getInt();
		Document sad = sds.getDocument();
		// check exists
		KNumberedSubDataSet items = (KNumberedSubDataSet)sad.ds("ITM");
		// Item numbers are 1-based. With 3 items, 0 and 4 both give NO_ITEM.
		if (itmNbr<1 || itmNbr>items.countDocuments())
			return BusinessCheckResult.NO_ITEM;
			
		// check combination of keys
		
		String newContainerRef = ds.ds("CTN").de("NBR").getString("");
		
		// An empty container number passes, since the container is optional.
		BusinessCheckResult containerCheck = checkContainerSyntax(newContainerRef);
		if (containerCheck != BusinessCheckResult.SUCCESS)
			return containerCheck;

		String newVehiculeRef = ds.ds("TPT").de("NBR").getContentString();
		int totPkgUsed = 0;
		int totWgtUsed = 0;
		boolean containerVehiculeItemUsed = false;
		
		// Rows are 1-based. A line collides when it has the same item, container and transport
		// reference.
		for (int row= 1; row<=sds.countDocuments();row++){
			if (updateRow == row) continue; // when updating, the line that is being edited should be skipped
			// when adding, this condition is never met.
			SubDocument subDoc = sds.at(row);
			int itmUsed = subDoc.ds("ITM").de("NBR").getInt();
			if (itmUsed == itmNbr){
				String containerRef = subDoc.ds("CTN").de("NBR").getString("").trim();
				String vehiculeRef = subDoc.ds("TPT").de("NBR").getContentString();
				totPkgUsed += subDoc.ds("PCK").de("NBR").getInt();
				totWgtUsed += subDoc.ds("GDS").de("WGT").getInt();
				if (containerRef.equals(newContainerRef.trim()) && vehiculeRef.equals(newVehiculeRef)){
					containerVehiculeItemUsed = true;
					break;
				}
			}
		}
		if (containerVehiculeItemUsed)
			return BusinessCheckResult.KEY_COMBINATION_USED;
		return BusinessCheckResult.SUCCESS;
	}
	
	
	/**
	 * Get if the packages type is "bulk" by querying the UN package table.
	 * @param doc The document
	 * @param pkgTypCode the package type code
	 */
	@SuppressWarnings("unchecked")
	private boolean isPkgTypeBulk(Document doc, String pkgTypCode){
		HTVerifier verifier = ClientHTVerifier.getHTVerifier(doc);
		// Reads PKG_BLK for this package code at the date held in PTY.WDE. "1" means bulk; no
		// matching row means not bulk.
		Iterator it = verifier.find("UN_PKG_TAB",(Date)doc.ds("PTY").de("WDE").getContent(),"PKG_BLK",
				"PKG_COD", pkgTypCode);
		boolean isBulk = false;
		if (it.hasNext()){
			String isBlk = (String)it.next();
			isBulk = "1".equals(isBlk);
		}
		if (it!=null) verifier.closeIterator(it);
		return isBulk;
	}
	
	
	/**
	 * Checks whether the container reference respects the container syntax.
	 * @param ctn
	 * @return SUCCESS if the container reference given in the loading list follows the syntax<br>
	 * CONTAINER_SYNTAX_INCORRECT if the syntax is incorrect and BIC_CHECK_ERROR if the check bic field returned an error
	 */
	private BusinessCheckResult checkContainerSyntax(String ctn){
		if (ctn == null || ctn.trim().length() == 0)
			return BusinessCheckResult.SUCCESS;
		if (bicCheckEnabled){
			if (containerVerifier == null)
				containerVerifier = Pattern.compile("[A-Z]{3}U[0-9]{7}");
			Matcher matcher = containerVerifier.matcher(ctn);
			if (matcher.matches()){
				// bicCheckErrorMsg is only set on this path, so after any other result it still
				// holds the previous message. An empty message means the check passed.
				bicCheckErrorMsg = R_TestBIC_Code.apply(ctn);
				return bicCheckErrorMsg.trim().length() == 0?BusinessCheckResult.SUCCESS:BusinessCheckResult.BIC_CHECK_ERROR;
			} else {
				return BusinessCheckResult.CONTAINER_SYNTAX_INCORRECT;
			}
		}
		// With the BIC check off, any non-empty container number is accepted.
		return BusinessCheckResult.SUCCESS;
	}
	
	/**
	 * If a Check BIC is done and the syntax check has passed, you can get more info on
	 * the error that has occured. (only when the execution of {@link #checkContainerSyntax(String)}
	 * has returned such an error)
	 * @return the validating error
	 */
	public String getBicCheckErrorMsg() {
		return bicCheckErrorMsg;
	}
	
	
	/**
	 * Copy the fields from the source DataSet to a destination DataSet for each field
	 * defined as needing to be copied.
	 * 
	 * @param source
	 *            the <code>DataSet</code> from which getting the <code>DataField</code>
	 * @param destination
	 *            the <code>DataSet</code> to where to copy <code>DataField</code>
	 */
	private void copyFields(DataSet source,DataSet destination){
		// Field names are dotted paths such as "ITM.NBR", resolved against both data sets.
		for (String name:getFieldsToCopy())
			destination.getData(name).tryToSetContent(source.getData(name).getContent());
	}
	

	/**
	 * The goods description must be aligned with the totals provided on
	 * each item. The way it works is like this:<br>
	 * - For each declared item, get the packages and weight declared<br>
	 * - Delete the loading lines referencing a missing item, update the package
	 * type of the others and total their packages and weight.
	 *
	 * @param sds containing the loading lines
	 * @param sad
	 * @return <code>Sucess</code> if successfully crossed checked package and
	 * weight, <code>NO_PACKAGE_OR_WEIGHT_MATCH</code>.
	 */
	public BusinessCheckResult crossCheckLoadingListInfo(KNumberedSubDataSet sds, Document sad){
		
		// set totsWgt and totPkgs
		int totPkg = 0;
		double totWgt = 0;
		double totSadWgt = 0;
		int totSadPkg = 0;
		// get the totals declared in each item
		KNumberedSubDataSet sadItems = (KNumberedSubDataSet) sad.ds("ITM");
		boolean isOneOfTheItemsNotBulk = false;
		for (int itm = 1;itm<=sadItems.countDocuments();itm++){
			SubDocument sadItem = sadItems.getDocument(itm);
			// add the goods weight declared in the item
			totSadWgt += sadItem.ds("VIT").ds("WGT").de("GRS").getDouble(0);
			// get the package type code
			String pckCode = sadItem.ds("PCK").ds("TYP").de("COD").getContentString();
			// count the package declared in the item, only when the package type isn't "bulk"
			if (!isPkgTypeBulk(sad, pckCode)){
				totSadPkg += sadItem.ds("PCK").de("NBR").getInt(0);
				isOneOfTheItemsNotBulk = true;
			}
		}
		
		// While we are looping on the loading list lines, get their reference item number.
		// If such an item number is greater than the total of items in the sad
		// that line should be deleted.
		ArrayList<Integer> toDelete = new ArrayList<Integer>();
		// Walks backwards, so toDelete is filled in descending order. Deletions then start at the
		// highest row, and rows still to delete keep their numbers even if later rows shift.
		for (int row=sds.countDocuments();row>=1;row--){
			SubDocument subDoc = sds.getDocument(row);
			int referencedSadItmNbr = subDoc.ds("ITM").de("NBR").getInt();
			if (referencedSadItmNbr > sadItems.countDocuments())
				toDelete.add(row);
			else {
				DataSet sadItemPck = sadItems.getDocument(referencedSadItmNbr).ds("PCK").ds("TYP");
				// Refreshes each line's package type from its item, so lines follow later item
				// changes.
				subDoc.ds("PCK").de("TYP").copyFrom(sadItemPck.de("COD"));
				subDoc.ds("PCK").de("NAM").copyFrom(sadItemPck.de("NAM"));
				totPkg += subDoc.ds("PCK").de("NBR").getInt();
				totWgt += subDoc.ds("GDS").de("WGT").getDouble(0);
			}
		}
		
		for (int row:toDelete)
			sds.deleteDocument(row);
		
		// in the case the total declared in the items is different than the total
		// in the loading list => cross check error.
		if (totSadWgt!=totWgt || (isOneOfTheItemsNotBulk && totSadPkg != totPkg))
			return BusinessCheckResult.NO_PACKAGE_OR_WEIGHT_MATCH;
		return BusinessCheckResult.SUCCESS;
	}


	/**
	 * @return the fieldsToCheck
	 */
	public static String[] getFieldsToCheck() {
		// Lazily built and shared by all instances. Changing the returned array changes the check
		// everywhere.
		if (fieldsToCheck == null)
			fieldsToCheck = new String[]{"ITM.NBR", "TPT.NBR", "PCK.NBR", "GDS.WGT", "GDS.DSC"};
		return fieldsToCheck;
	}


	/**
	 * @return the fieldsToCopy
	 */
	public static String[] getFieldsToCopy() {
		if (fieldsToCopy == null)
			fieldsToCopy = new String[]{"ITM.NBR", "TPT.NBR", "CTN.NBR", "PCK.NBR", "GDS.WGT", "GDS.DSC"};
		return fieldsToCopy;
	}
}
