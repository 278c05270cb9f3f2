package com.valrovio.vbroker.gatekeeper.propertyeditor;

public class WritableIntMinMaxPropertiesModel extends WritableIntPropertiesModel
{
  /**
   * The range is kept in these private fields and also given to the superclass, whose get and set
   * clamp to it and whose isDataValid refuses values outside it.
   */
  private int min, max;
  private WritableIntMinMaxPropertiesModel model;
  private boolean  isMaxPart = false, isminmax  = false;
  public WritableIntMinMaxPropertiesModel(String name)
  {
    super(name);
  }

  public WritableIntMinMaxPropertiesModel(String name, int min, int max, WritableIntMinMaxPropertiesModel prevModel, boolean isMax){
    super(name, min, max);
    this.min = min; this.max = max; isminmax = true;
    this.isMaxPart = isMax; // true for the max part of a range
    this.model = prevModel;
  }
}
