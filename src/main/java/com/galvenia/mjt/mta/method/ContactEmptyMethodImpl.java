/*
 * Reports two contact-screen events by building an AspectJ join point on each call and handing it
 * straight to ContactAspect's after_Contact_Click advice. A static block prepares one descriptor
 * per method when the class loads. Each method wraps its own descriptor with this instance as both
 * this and target. Both methods reach the same advice, so only the descriptor's signature and the
 * @Contact eventID tell the two calls apart.
 */
package com.galvenia.mjt.mta.method;

import com.galvenia.mjt.mta.anotation.Contact;
import com.galvenia.mjt.mta.aspect.ContactAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ContactEmptyMethodImpl {

    /**
     * Both descriptors are written by the static block, which must stay below these declarations:
     * static initializers run in text order, so a block placed above them would be undone by these
     * = null initializers.
     */
    private static JoinPoint.StaticPart clickContactSjp = null;
    private static JoinPoint.StaticPart clickModifyRemarkSjp = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        final Factory factory = new Factory("ContactEmptyMethodImpl.java", ContactEmptyMethodImpl.class);
        // The signature is built from strings, not reflection. "1" is the public modifier flag,
        // and the empty strings mean no parameters and no declared exceptions. Renaming a method
        // means changing its name string here too, because nothing checks the string against the
        // class.
        clickContactSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickContact", "com.galvenia.mjt.mta.method.ContactEmptyMethodImpl", "", "", "", "void"),
                12);
        clickModifyRemarkSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickModifyRemark", "com.galvenia.mjt.mta.method.ContactEmptyMethodImpl", "", "", "", "void"),
                15);
    }

    @Contact(eventID = "contact_click")
    public void clickContact() {
        try {
            JoinPoint jp_with_aroud = Factory.makeJP(clickContactSjp, this, this);
            ContactAspect.aspectOf().after_Contact_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Contact(eventID = "contact_detail_modify_remark")
    public void clickModifyRemark() {
        try {
            JoinPoint jp_with_aroud = Factory.makeJP(clickModifyRemarkSjp, this, this);
            ContactAspect.aspectOf().after_Contact_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows the original throwable unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
