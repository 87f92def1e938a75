package com.galvenia.moduledatabase.databean;

/**
 * Holds a column name and its type string; neither constructor nor setters check for null or empty
 * values.
 */
public class BaseColumn {
    private String column;
    private String columnType;

    public BaseColumn(String column, String columnType){
        this.column = column;
        this.columnType = columnType;
    }

    public void setColumn(String column){
        this.column = column;
    }
    public void setColumnType(String columnType){
        this.columnType = columnType;
    }

    public String getColumn(){
        return column;
    }
    public String getColumnType(){
        return columnType;
    }
}
