/*
 * Collects variable references as two growable lists: int ids in an IdArray and environment
 * variable names in a NameArray. Each addItem overload appends to one list and grows its backing
 * array when full. getUsed reports the count of the longer list, and layout and reset pass through
 * to both arrays.
 */
package com.obmerex.shuffle.formula;

public class Var {
  IdArray fieldIdArray = null;
  NameArray envVarNameArray = null;
  public Var() {
    super();
    fieldIdArray = new IdArray();
    envVarNameArray = new NameArray();
  }
  /**
   * Appends both of newVar's lists through the arrays' own addArray methods.
   */
  void addArray(Var newVar) {
    fieldIdArray.addArray(newVar.fieldIdArray);
    envVarNameArray.addArray(newVar.envVarNameArray);
  }
  /**
   * Grows idA when it is full: to 6 slots from empty, otherwise to 1.5 times the count, truncated.
   * For example, a full 6 becomes 9, and a full 9 becomes 13. The old contents are copied before
   * the new index is appended.
   */
  public void addItem(int index) {
    if (fieldIdArray.used == fieldIdArray.idA.length) {
      int amt;
      if (fieldIdArray.used == 0) {

        amt = 6;
      }
      else {
        amt = (int) (fieldIdArray.used * 1.5);
      }
      int[] newIda = new int[amt];
      System.arraycopy(fieldIdArray.idA, 0, newIda, 0, fieldIdArray.idA.length);
      fieldIdArray.idA = newIda;
    }
    fieldIdArray.idA[fieldIdArray.used++] = index;
  }
  /**
   * Same growth rule as the int overload, applied to the name list.
   */
  public void addItem(String index) {
    if (envVarNameArray.used == envVarNameArray.nameA.length) {
      int amt;
      if (envVarNameArray.used == 0) {

        amt = 6;
      }
      else {
        amt = (int) (envVarNameArray.used * 1.5);
      }
      String[] newNameA = new String[amt];
      System.arraycopy(
          envVarNameArray.nameA,
          0,
          newNameA,
          0,
          envVarNameArray.nameA.length);
      envVarNameArray.nameA = newNameA;
    }
    envVarNameArray.nameA[envVarNameArray.used++] = index;
  }
  public IdArray getIdArray() {
    return fieldIdArray;
  }
  public NameArray getNameArray() {
    return envVarNameArray;
  }
  /**
   * Returns the larger of the two counts and never less than 0; e.g. 3 ids and 5 names give 5.
   */
  public int getUsed() {
    int result;
    if (fieldIdArray.used > envVarNameArray.used) {
      result = fieldIdArray.used;
    }
    else {
      result = envVarNameArray.used;
    }
    return ((result > 0) ? result : 0);
  }
  public void layout() {
    fieldIdArray.layout();
    envVarNameArray.layout();
  }
  public void reset() {
    fieldIdArray.reset();
    envVarNameArray.reset();
  }
}
