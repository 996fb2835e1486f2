/*
 * Gives electronic-note detail queries a generic implementation driven by a per-bank "codeless"
 * configuration instead of bank-specific pack and parse code: matching always succeeds, both auto
 * flags are on, and the packer struct ID is the business code. The four paging methods share one
 * lazily loaded CodeLess object kept in the current EBContext. Whichever of them runs first looks
 * it up by bank version, the "queryNoteDetail" interface code and the business code, and the
 * others reuse it. When the configuration does not ask for paging, they report a single page.
 */
package kd.ebg.note.business.noteDetail.atomic.codeless;

import java.util.List;

import kd.ebg.egf.common.codeless.PageUtil.PageLogicUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

/**
 * 电票-低代码；即：不用去开发解析类以及组装类
 */
public abstract class CodeLessAbstractNoteDetailImpl extends AbstractNoteDetailImpl {

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        // 默认返回True（用于匹配不同bankVersionID）
        return true;
    }

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        // 低代码的情况不走这个
        return null;
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        // 低代码的情况不走这个
        return null;
    }

    /**
     * Returning true means request packing is done automatically from the codeless configuration,
     * which is why pack above is not used.
     */
    @Override
    public boolean isPackerAuto() {
        return true;
    }

    /**
     * Likewise, response parsing is automatic, so parse above is not used.
     */
    @Override
    public boolean isParserAuto() {
        return true;
    }

    /**
     * The struct used for automatic packing is looked up by this implementation's business code.
     */
    @Override
    public String getStructIdPacker() {
        return getBizCode();
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        // The CodeLess lookup is cached on the thread's context, so repeated paging calls in one
        // query do not hit CodeLessService again.
        EBContext ebContext = EBContext.getContext();
        if (null == ebContext.getCodeLess()) {
            String bankVersion = ebContext.getBankVersionID();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion, "queryNoteDetail", this.getBizCode());
            ebContext.setCodeLess(codeLess);
        }
        CodeLess codeless = ebContext.getCodeLess();
        Boolean isPage = codeless.getNeedPage();
        // Boolean.TRUE.equals treats a null needPage flag the same as false, so an unset flag
        // means no paging.
        if (Boolean.TRUE.equals(isPage)) {
            return PageLogicUtil.getNextPage(codeless, rspStr, pageTag);
        }
        // An empty tag signals that no further page exists when paging is off.
        return "";
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        EBContext ebContext = EBContext.getContext();
        if (null == ebContext.getCodeLess()) {
            String bankVersion = ebContext.getBankVersionID();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion, "queryNoteDetail", this.getBizCode());
            ebContext.setCodeLess(codeLess);
        }
        CodeLess codeless = ebContext.getCodeLess();
        Boolean isPage = codeless.getNeedPage();
        if (Boolean.TRUE.equals(isPage)) {
            return PageLogicUtil.isLastPage(codeless, rspStr, pageTag);
        }
        // Without paging the first response is also the last, which stops the page loop after one
        // request.
        return true;
    }

    @Override
    public String getFirstPageTag() {
        EBContext ebContext = EBContext.getContext();
        if (null == ebContext.getCodeLess()) {
            String bankVersion = ebContext.getBankVersionID();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion, "queryNoteDetail", this.getBizCode());
            ebContext.setCodeLess(codeLess);
        }
        CodeLess codeless = ebContext.getCodeLess();
        Boolean isPage = codeless.getNeedPage();
        if (Boolean.TRUE.equals(isPage)) {
            return codeless.getFirstPage();
        }
        // "0" is the fixed starting tag when the configuration does not define paging.
        return "0";
    }

    /**
     * 是否需要分页
     */
    @Override
    public boolean isNeedPage() {
        EBContext ebContext = EBContext.getContext();
        if (null == ebContext.getCodeLess()) {
            String bankVersion = ebContext.getBankVersionID();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion, "queryNoteDetail", this.getBizCode());
            ebContext.setCodeLess(codeLess);
        }
        CodeLess codeless = ebContext.getCodeLess();
        Boolean isPage = codeless.getNeedPage();
        if (Boolean.TRUE.equals(isPage)) {
            return true;
        }
        return false;
    }
}
