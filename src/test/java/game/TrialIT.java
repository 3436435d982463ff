/*
 * Tests the trial limit counted in the "try_times" store, which reads 2 after a first start and 3
 * after a second on the same Phone. The third start shows TrialForm. With the sms connector the
 * emulator serves, OK sends nothing, so the form and the count stay and BACK ends the MIDlet. A
 * proxy connector registered through ImplFactory records the message, after which the count drops
 * to 1 and a second OK shows the game canvas. WebLinkForm's OK also ends the MIDlet.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Command;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

import unnamed.TrialForm;
import unnamed.WebLinkForm;

public class TrialIT {
    private final Phone phone = new Phone();

    /** Two starts play from a fresh store; the third shows the purchase form. */
    private TrialForm thirdStart() throws Exception {
        // Every start on this Phone reuses one emulator and store, so the count carries over
        // between starts.
        phone.title();
        assertEquals(2, Phone.record("try_times"));
        phone.title();
        assertEquals(3, Phone.record("try_times"));
        // start() is used here because, unlike title(), it waits for no title scene.
        phone.start();
        Phone.waitFor("the purchase form", new Phone.Check() {
            public boolean ok() {
                return phone.current() instanceof TrialForm;
            }
        });
        return (TrialForm) phone.current();
    }

    @Test
    public void theServedSmsSendsNothingSoThePurchaseFailsAndCancelExits() throws Exception {
        TrialForm form = thirdStart();
        phone.command(Command.OK);
        assertFalse(form.smsSent);
        assertSame(form, phone.current());
        assertEquals(3, Phone.record("try_times"));
        phone.command(Command.BACK);
        assertTrue(phone.destroyed());
    }

    @Test
    public void aSentSmsBuysTriesAndTheNextOkShowsTheGame() throws Exception {
        final StringBuffer sent = new StringBuffer();
        Object sms = fake(ConnectorDelegate.class, sent);
        // The connector is registered before the third start so the form's send reaches it; the
        // finally block removes it so it does not outlive this test.
        ImplFactory.registerGCF("sms", sms);
        try {
            TrialForm form = thirdStart();
            phone.command(Command.OK);
            assertTrue(form.smsSent);
            assertEquals("sms://10000000 BUY", sent.toString());
            assertEquals(1, Phone.record("try_times"));
            phone.command(Command.OK);
            Phone.waitFor("the game", new Phone.Check() {
                public boolean ok() {
                    return phone.current() == phone.canvas;
                }
            });
        } finally {
            ImplFactory.unregistedGCF("sms", sms);
        }
    }

    /** An sms connector, connection or message; sent messages record their address and text when sent. */
    static Object fake(Class type, final StringBuffer sent) {
        // One handler shape serves all three interfaces. open returns a fake connection and
        // newMessage returns a fake message. A message keeps what setAddress and setPayloadText
        // receive for its own getters, and send appends the passed message's address, a space and
        // its text. Any other call returns null.
        return Proxy.newProxyInstance(TrialIT.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
            // Each proxy has its own handler, so these fields belong to a single fake message.
            Object address, text;

            public Object invoke(Object proxy, Method m, Object[] args) {
                if (m.getName().equals("open"))
                    return fake(MessageConnection.class, sent);
                if (m.getName().equals("newMessage"))
                    return fake(TextMessage.class, sent);
                if (m.getName().equals("setAddress"))
                    address = args[0];
                if (m.getName().equals("setPayloadText"))
                    text = args[0];
                if (m.getName().equals("send"))
                    sent.append(((TextMessage) args[0]).getAddress()).append(' ').append(((TextMessage) args[0]).getPayloadText());
                if (m.getName().equals("getAddress"))
                    return address;
                if (m.getName().equals("getPayloadText"))
                    return text;
                return null;
            }
        });
    }

    @Test
    public void webLinkFormOpensThePortalAndExits() {
        phone.title();
        // The form is set on the display by hand, then awaited, since MIDP may apply setCurrent
        // later.
        phone.midlet.display.setCurrent(new WebLinkForm(phone.midlet));
        Phone.waitFor("the form", new Phone.Check() {
            public boolean ok() {
                return phone.current() instanceof WebLinkForm;
            }
        });
        phone.command(Command.OK);
        assertTrue(phone.destroyed());
    }
}
