package com.valrovio.vbroker.gatekeeper.propertyeditor;

public class WritableIntMinMaxPropertiesModel extends WritableIntPropertiesModel
{
  /**
   * The range lives in these private fields; the superclass is built without one, so its get and
   * set do not clamp.
   */
  private int min, max;
  private WritableIntMinMaxPropertiesModel model;
  private boolean  isMaxPart = false, isminmax  = false;
  public WritableIntMinMaxPropertiesModel(String name)
  {
    super(name);
  }

  public WritableIntMinMaxPropertiesModel(String name, int min, int max, WritableIntMinMaxPropertiesModel prevModel, boolean isMax){
    super(name);
    this.min = min; this.max = max; isminmax = true;
    this.isMaxPart = isMax; // true for the max part of a range
    this.model = prevModel;
  }
}
