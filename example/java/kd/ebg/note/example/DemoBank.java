/*
 * Sets up one demo bank for the note framework and supplies its plug-ins. install must run first:
 * it registers the five nested plug-in classes under BANK_VERSION, saves the account, and stores
 * host, port and two switches as properties scoped by login, system or bank version. context then
 * rebuilds a per-request EBContext from that saved account and binds it to the current thread.
 * Most plug-ins only name a biz code. NotePayable declares automatic packing and parsing, and
 * NotePayablePretreat sends each offered payable business to it with a package key made from the
 * account number.
 */
package kd.ebg.note.example;

import java.util.Arrays;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.properties.ObjectProperties;
import kd.ebg.egf.common.repository.properties.ObjectPropertiesRepository;
import kd.ebg.note.business.noteDetail.atomic.codeless.CodeLessAbstractNoteDetailImpl;
import kd.ebg.note.business.noteReceivable.atomic.codeless.CodeLessAbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.noteinfo.atomic.codeless.CodelessAbstractNoteInfoImpl;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * The demo bank's plug-ins, and the host's set-up of that bank: its plug-ins and keywords, one account, the
 * bank parameters that point at the bank, and the switches.
 */
public class DemoBank {
    /**
     * Registration key for the plug-ins. It is also stamped on the account and on each context,
     * and it is the scope of the bank_query_allow switch.
     */
    public static final String BANK_VERSION = "DEMO";
    /**
     * Login id under which install scopes the host and port properties; it is also set on the
     * account and on each context.
     */
    public static final String BANK_LOGIN = "demo-login";
    /**
     * Customer and account number together identify the saved account, and context looks the
     * account up by this pair.
     */
    public static final String CUSTOMER = "C001";
    public static final String ACC_NO = "6222000011112222";

    /**
     * Note info plug-in under biz code noteInfo, declaring a batch size of 2 and a required head.
     */
    public static class NoteInfo extends CodelessAbstractNoteInfoImpl {
        @Override
        public int getBatchSize() {
            return 2;
        }

        @Override
        public boolean isNeedHead() {
            return true;
        }

        @Override
        public String getBizCode() {
            return "noteInfo";
        }
    }

    /**
     * Payable plug-in under biz code notePayable, which is also its packer struct id. It names
     * QueryNoteReceivable as its default query class.
     */
    public static class NotePayable extends AbstractNotePayableImpl {
        @Override
        public String pack(BankNotePayableRequest request, String pageTag) {
            // 低代码的情况不走这个
            return null;
        }

        @Override
        public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
            // 低代码的情况不走这个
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
            return getBizCode();
        }

        @Override
        public Class<?> defaultQueryClass() {
            return QueryNoteReceivable.class;
        }

        @Override
        public String getBizCode() {
            return "notePayable";
        }
    }

    /**
     * Every offered business goes through NotePayable; confirmation and non-negotiable cancel are not offered.
     */
    public static class NotePayablePretreat extends AbstractNotePayablePretreatImpl {
        /**
         * Package keys come from the record's account number: bare by default, or with -accept,
         * -receive or -register appended. This gives the three businesses of one account distinct
         * keys.
         */
        @Override
        protected String getDefautPackageKey(NotePayableInfo info) {
            return info.getAccNo();
        }

        @Override
        protected String getRemitAcceptImplClass() {
            return NotePayable.class.getName();
        }

        @Override
        protected String getRemitAcceptPackageKey(NotePayableInfo info) {
            return info.getAccNo() + "-accept";
        }

        @Override
        protected String getRemitReceiveImplClass() {
            return NotePayable.class.getName();
        }

        @Override
        protected String getRemitReceivePackageKey(NotePayableInfo info) {
            return info.getAccNo() + "-receive";
        }

        @Override
        protected String getRemitRegisterImplClass() {
            return NotePayable.class.getName();
        }

        @Override
        protected String getRemitRegisterPackageKey(NotePayableInfo info) {
            return info.getAccNo() + "-register";
        }

        @Override
        protected String getRemitRevocationImplClass() {
            return NotePayable.class.getName();
        }

        /**
         * Revocation and note cancel, unlike the others, return null for the package key.
         */
        @Override
        protected String getRemitRevocationPackageKey(NotePayableInfo info) {
            return null;
        }

        @Override
        protected String getNoteCancleImplClass() {
            return NotePayable.class.getName();
        }

        @Override
        protected String getNoteCanclePackageKey(NotePayableInfo info) {
            return null;
        }
    }

    /**
     * Biz code queryNoteDetail is the same interface code that AbstractNoteDetailImpl.parserUtil
     * uses when it loads the low-code setup.
     */
    public static class NoteDetail extends CodeLessAbstractNoteDetailImpl {
        @Override
        public String getBizCode() {
            return "queryNoteDetail";
        }
    }

    /**
     * Biz code queryNoteReceivable matches the biz type ExampleMain gives its receivable result
     * query.
     */
    public static class QueryNoteReceivable extends CodeLessAbstractQueryNoteReceivableImpl {
        @Override
        public String getBizCode() {
            return "queryNoteReceivable";
        }
    }

    /**
     * Returns the saved account. The port is stored as its decimal string, so 8080 becomes the
     * text 8080.
     */
    public static BankAcnt install(String bankHost, int bankPort) {
        // Registered with two bank-name keywords, one Chinese and one English.
        BankBundleManager.getInstance().register(BANK_VERSION, Arrays.asList("演示银行", "DEMO BANK"),
                NoteInfo.class, NotePayable.class, NotePayablePretreat.class, NoteDetail.class, QueryNoteReceivable.class);
        BankAcnt acnt = new BankAcnt();
        acnt.setCustomID(CUSTOMER);
        acnt.setAccNo(ACC_NO);
        acnt.setCurrency("CNY");
        acnt.setBankVersionId(BANK_VERSION);
        acnt.setBankLoginId(BANK_LOGIN);
        // The account must be saved before context is called, because context reads it back by
        // customer and account number.
        BankAcntService.getInstance().save(acnt);
        ObjectPropertiesRepository properties = ObjectPropertiesRepository.getInstance();
        properties.save(new ObjectProperties("host", bankHost, "BANK_LOGIN", BANK_LOGIN));
        properties.save(new ObjectProperties("port", String.valueOf(bankPort), "BANK_LOGIN", BANK_LOGIN));
        // Both switches are set to true: not_payment_allow for the whole system, and
        // bank_query_allow for this bank version only.
        properties.save(new ObjectProperties("not_payment_allow", "true", "SYSTEM", "global"));
        properties.save(new ObjectProperties("bank_query_allow", "true", "BANK_BUSINESS", BANK_VERSION));
        return acnt;
    }

    /**
     * A new context of the demo account on this thread, as the host gives each request.
     */
    public static EBContext context(String bizName) {
        // The request sequence id is bizName plus nanoTime, so each call gets its own id as long
        // as nanoTime advances. The account is fetched anew on every call.
        EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).customID(CUSTOMER).bizName(bizName)
                .bankVersionID(BANK_VERSION).bankLoginID(BANK_LOGIN).requestSeqID(bizName + System.nanoTime())
                .bankAcnt(BankAcntService.getInstance().selectByCustomIDAndAccNo(CUSTOMER, ACC_NO)).build();
        // Binding makes the context reachable through EBContext.getContext(), which code such as
        // AbstractNoteDetailImpl.doBiz reads. A later call binds a newer context on this thread.
        EBContext.setContext(context);
        return context;
    }
}
