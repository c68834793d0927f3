/*
 * Contract for named program items that can be copied through clone, which may throw when copying
 * is not supported.
 */
package com.sybevan.kamigami2.managers.game;

public interface ProgramEntity extends Cloneable {
    void setName(String name);
    String getName();
    ProgramEntity clone() throws CloneNotSupportedException;
}
