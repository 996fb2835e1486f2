/*
 * Works out, for one note-payable record, which implementation class will run it and under which
 * package key, based on its sub-business type. Subclasses supply the per-type class names and keys
 * through abstract and overridable getters. completeBusiImplInfo first sets the default package
 * key and replaces it with the type-specific key only when that key is non-empty; an unknown type
 * or an empty class name throws a service exception. Last, the chosen class is instantiated to
 * record its default query class name.
 */
package kd.ebg.note.business.notePayable.atomic;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.model.NotePayableInfo;

public abstract class AbstractNotePayablePretreatImpl implements INotePayablePretreat {

    @Override
    public void completeBusiImplInfo(NotePayableInfo notePayableInfo) {
        notePayableInfo.setPackageKey(this.getDefautPackageKey(notePayableInfo));
        // A null sub-business type fails at the first equals call with NullPointerException, not
        // with the not-found service exception.
        String subBizType = notePayableInfo.getSubBizType();
        String implClass = "";
        String id = "";
        if (subBizType.equals("remit_accept")) {
            implClass = this.getRemitAcceptImplClass();
            id = this.getRemitAcceptPackageKey(notePayableInfo);
        } else if (subBizType.equals("remit_receive")) {
            implClass = this.getRemitReceiveImplClass();
            id = this.getRemitReceivePackageKey(notePayableInfo);
        } else if (subBizType.equals("remit_register")) {
            implClass = this.getRemitRegisterImplClass();
            // For register, the no-argument getter wins; the record-based overload is consulted
            // only when it returns empty.
            if (StringUtils.isEmpty(implClass)) {
                implClass = this.getRemitRegisterImplClass(notePayableInfo);
            }
            id = this.getRemitRegisterPackageKey(notePayableInfo);
        } else if (subBizType.equals("remit_revocation")) {
            implClass = this.getRemitRevocationImplClass();
            id = this.getRemitRevocationPackageKey(notePayableInfo);
        } else if ("remit_cancle".equals(subBizType)) {
            implClass = this.getNoteCancleImplClass();
            id = this.getNoteCanclePackageKey(notePayableInfo);
        } else if (subBizType.equals("remit_confirm")) {
            implClass = this.getRemitConfirmImplClass();
            id = this.getRemitConfirmPackageKey(notePayableInfo);
        } else if (subBizType.equals("nonnegotiable_cancle")) {
            implClass = this.getNonnegotiableImplClass();
            id = this.getDefautPackageKey(notePayableInfo);
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未找到%s业务的实现类型。", "AbstractNotePayablePretreatImpl_2", "ebg-note-business", new Object[0]), subBizType));
        }
        // setImplClass must run before setQueryImplClass, which reads the class name back from the
        // record.
        this.setImplClass(notePayableInfo, implClass, subBizType);
        this.setPackageKey(notePayableInfo, id);
        this.setQueryImplClass(notePayableInfo);
    }

    /**
     * Instantiates the chosen class through its no-argument constructor and stores the name of its
     * defaultQueryClass. Any failure, such as a missing class or one that is not an
     * AbstractNotePayableImpl, is swallowed and the query class name is left unchanged.
     */
    protected void setQueryImplClass(NotePayableInfo notePayableInfo) {
        try {
            AbstractNotePayableImpl instance = (AbstractNotePayableImpl) Class.forName(notePayableInfo.getImplClassName()).newInstance();
            notePayableInfo.setQueryImplClassName(instance.defaultQueryClass().getName());
        } catch (Exception e) {
        }
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Accepts every record unless a subclass overrides this.
        return true;
    }

    /**
     * The null default leaves nonnegotiable_cancle unsupported until a subclass overrides this.
     */
    protected String getNonnegotiableImplClass() {
        return null;
    }

    protected abstract String getDefautPackageKey(NotePayableInfo notePayableInfo);

    protected abstract String getRemitAcceptImplClass();

    protected abstract String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo);

    protected abstract String getRemitReceiveImplClass();

    protected abstract String getRemitReceivePackageKey(NotePayableInfo notePayableInfo);

    protected abstract String getRemitRegisterImplClass();

    /**
     * Per-record fallback for the register class; with the null default, register needs the
     * no-argument getter to return a class.
     */
    protected String getRemitRegisterImplClass(NotePayableInfo notePayableInfo) {
        return null;
    }

    protected abstract String getRemitRegisterPackageKey(NotePayableInfo notePayableInfo);

    protected abstract String getRemitRevocationImplClass();

    protected abstract String getRemitRevocationPackageKey(NotePayableInfo notePayableInfo);

    protected abstract String getNoteCancleImplClass();

    protected abstract String getNoteCanclePackageKey(NotePayableInfo notePayableInfo);

    /**
     * A null or empty class name aborts with a service exception naming the sub-business type.
     */
    protected void setImplClass(NotePayableInfo notePayableInfo, String implClass, String subBizType) {
        if (StringUtils.isEmpty(implClass)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未找到%S业务的实现类型。", "AbstractNotePayablePretreatImpl_3", "ebg-note-business", new Object[0]), subBizType));
        }
        notePayableInfo.setImplClassName(implClass);
    }

    /**
     * An empty key keeps the default package key set at the start of completeBusiImplInfo; for
     * example, if getRemitAcceptPackageKey returns "", the default key remains.
     */
    protected void setPackageKey(NotePayableInfo notePayableInfo, String key) {
        if (!StringUtils.isEmpty(key)) {
            notePayableInfo.setPackageKey(key);
        }
    }

    /**
     * With these null defaults remit_confirm fails in setImplClass, and its key would fall back to
     * the default.
     */
    protected String getRemitConfirmImplClass() {
        return null;
    }

    protected String getRemitConfirmPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }
}
