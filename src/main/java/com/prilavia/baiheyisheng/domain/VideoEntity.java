/*
 * Mutable record of three int and two String public fields, with no methods or checks.
 */
package com.prilavia.baiheyisheng.domain;

public class VideoEntity {
    public  int ID;
    public  int size;
    public  String title ;
    public  int duration ;
    public  String filePath ;
}
