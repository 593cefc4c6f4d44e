/*
 * Pairs two SourceDataStruct values, quit details and a party group, behind plain getters and
 * setters. It has no verify annotations and no static block, and since it declares no toString, it
 * prints in Object's default form.
 */
package com.ralvalor.safecenter.secret.provider.partygroup.bean.request;

import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

public class Groupinfo {

    private SourceDataStruct quitInfo;
    private  SourceDataStruct partyGroup;

    public SourceDataStruct getQuitInfo() {
        return quitInfo;
    }

    public void setQuitInfo(SourceDataStruct quitInfo) {
        this.quitInfo = quitInfo;
    }

    public SourceDataStruct getPartyGroup() {
        return partyGroup;
    }

    public void setPartyGroup(SourceDataStruct partyGroup) {
        this.partyGroup = partyGroup;
    }
}
