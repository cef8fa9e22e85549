/*
 * Empty data class that declares no fields or methods.
 */
package com.torvoro.baselibrary.remote.bean;

public class UserMoneyBean {
}
