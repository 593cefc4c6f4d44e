package com.ralvalor.safecenter.ckms.opcode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OpCodeFactoryTest {

    private final IOpCoder coder = OpCodeFactory.Coder();
    private final String[] ids = {"e1", "e2"};

    @Test
    public void entityOperations() {
        assertEquals("d|1|e", coder.createEntity("d", "e"));
        assertEquals("d|2|e|d2", coder.addDevice("d", "e", "d2"));
        assertEquals("d|3|e", coder.forceAddDevice("d", "e"));
        assertEquals("d|4|e|d2,d3", coder.removeDevice("d", "e", new String[] {"d2", "d3"}));
        assertEquals("d|5|e", coder.quitEntity("d", "e"));
        assertEquals("d|6|e", coder.destroyEntity("d", "e"));
        assertEquals("d|12|e|d2", coder.syncSecPower("d", "e", "d2"));
    }

    @Test
    public void groupOperationsCutGroupIdAtFirstHash() {
        assertEquals("d|7|g|e|e1,e2", coder.createGroup("d", "g#x#y", "e", ids));
        assertEquals("d|8|g|e|e1,e2", coder.addEntity("d", "g#x", "e", ids));
        assertEquals("d|9|g|e|e1,e2", coder.removeEntity("d", "g", "e", ids));
        assertEquals("d|10|g|e", coder.quitGroup("d", "g#1", "e"));
        assertEquals("d|11||e", coder.destroyGroup("d", "#1", "e"));
    }
}
