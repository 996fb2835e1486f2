/*
 * Base for codeless note-info banks: it accepts every request and always uses the automatic packer
 * and parser. Because both switches are on, the pack and parse stubs that return null are never
 * reached through packerUtil or parserUtil.
 */
package kd.ebg.note.business.noteinfo.atomic.codeless;

import kd.ebg.note.business.noteinfo.atomic.AbstractNoteInfoImpl;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoRequest;
import kd.ebg.note.business.noteinfo.bank.EBBankNoteInfoResponse;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;

public abstract class CodelessAbstractNoteInfoImpl extends AbstractNoteInfoImpl {

    @Override
    public boolean match(NoteInfoRequest noteInfoRequest) {
        return true;
    }

    @Override
    public String pack(BankNoteInfoRequest request) {
        return null;
    }

    @Override
    public EBBankNoteInfoResponse parse( BankNoteInfoRequest request, String responseStr) {
        return null;
    }

    @Override
    public boolean isPackerAuto() {
        return true;
    }
    @Override
    public boolean isParserAuto() {
        return true;
    }
    @Override
    public String getStructIdPacker() {
        // The biz code serves as the struct id for packing, and also for parsing, since parserAuto
        // reads getStructIdPacker.
        return getBizCode();
    }
}
