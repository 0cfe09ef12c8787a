/*
 * Runs one API call and turns its outcome into either a response or an unchecked exception. A
 * subclass's doApi builds and sends the request, and process catches its two checked exceptions.
 * process then passes a non-null reply through statusException, which maps the known status codes
 * to exception types. Callers therefore get back only replies whose status does not call for an
 * exception.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.AAAFreezeException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.AccountException;
import net.obmevia.aws.api.exception.BackupPCNotExistException;
import net.obmevia.aws.api.exception.CaptchaException;
import net.obmevia.aws.api.exception.ChangePasswordException;
import net.obmevia.aws.api.exception.EntryNotExistException;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.exception.MFADeviceException;
import net.obmevia.aws.api.exception.NoMoreWSSpaceException;
import net.obmevia.aws.api.exception.NoPriorityException;
import net.obmevia.aws.api.exception.NotConfirmEmailException;
import net.obmevia.aws.api.exception.OneTimeTicketException;
import net.obmevia.aws.api.exception.PasswordEmptyException;
import net.obmevia.aws.api.exception.RegisterException;
import net.obmevia.aws.api.exception.SaxException;
import net.obmevia.aws.api.exception.TransactionIdNotExistException;
import net.obmevia.aws.api.exception.UploadPrivacyException;

import org.xml.sax.SAXException;

/**
 * One API call. Subclasses build the request in doApi and call their Api class; process runs it
 * and turns every failure into an unchecked APIException: IOException becomes HttpException
 * (status 999), SAXException becomes SaxException, exceptions from BaseApi pass as they are,
 * and a server status named in {@link #statusException} is thrown as that type. Any other
 * status (0, 214, 215, 216, 284, ...) comes back in the response for the caller to read.
 */
public abstract class BaseHelper {
    /**
     * Status given to exceptions for failures on this side, when no server status exists yet.
     */
    public static final int STATUS_LOCAL_FAILURE = 999;

    /**
     * May return null; process then returns null without checking any status.
     */
    protected abstract ApiResponse doApi(ApiConfig config) throws IOException, SAXException;

    public ApiResponse process(ApiConfig config) {
        ApiResponse response;
        try {
            // Any runtime exception from doApi, including an APIException from the Api classes,
            // passes through untouched.
            response = doApi(config);
        } catch (IOException e) {
            // The IOException's toString, its class name and message, becomes the new message; the
            // original is not kept as the cause.
            throw new HttpException(STATUS_LOCAL_FAILURE, e.toString());
        } catch (SAXException e) {
            throw new SaxException(STATUS_LOCAL_FAILURE, e.toString());
        }
        // A null reply skips the status check and is returned as null.
        if (response != null) {
            APIException failure = statusException(response);
            // Only a mapped status throws; status 0, for example, gives null, and the reply is
            // returned.
            if (failure != null) throw failure;
        }
        return response;
    }

    /** The exception a reply's status stands for, or null when the caller reads the status itself. */
    static APIException statusException(ApiResponse response) {
        int status = response.getStatus();
        // For example, status 219 with log message "missing" gives "status 219: missing"; with no
        // log message it gives just "status 219".
        String message = "status " + status + (response.getLogmessage() == null ? "" : ": " + response.getLogmessage());
        switch (status) {
            case 2:
                return new AAAException(status, message);
            case 7:
            case 411:
            case 412:
                return new AccountException(status, message);
            case 211:
                return new RegisterException(status, message);
            case 212:
                // 212 has no dedicated type and is thrown as a plain APIException.
                return new APIException(status, message);
            case 218:
                return new BackupPCNotExistException(status, message);
            case 219:
                return new EntryNotExistException(status, message);
            case 220:
            case 251:
                return new TransactionIdNotExistException(status, message);
            case 224:
                return new NoMoreWSSpaceException(status, message);
            case 226:
                return new AAAFreezeException(status, message);
            case 227:
                return new ChangePasswordException(status, message);
            case 228:
                return new PasswordEmptyException(status, message);
            case 245:
                return new NoPriorityException(status, message);
            case 252:
                return new NotConfirmEmailException(status, message);
            case 508:
                // The captcha fields exist only on a RequestTokenResponse; any other reply yields
                // a CaptchaException with both fields null.
                RequestTokenResponse captcha = response instanceof RequestTokenResponse ? (RequestTokenResponse) response : null;
                return new CaptchaException(status, message, captcha == null ? null : captcha.getCaptchaUri(),
                        captcha == null ? null : captcha.getValidateId());
            case 516:
                // As with 508, the three sign-in fields are copied only from a
                // RequestTokenResponse and are otherwise null.
                RequestTokenResponse mfa = response instanceof RequestTokenResponse ? (RequestTokenResponse) response : null;
                return new MFADeviceException(status, message, mfa == null ? null : mfa.getUserId(),
                        mfa == null ? null : mfa.getMidwayToken(), mfa == null ? null : mfa.getTicketDeliveryMethod());
            case 524:
                return new OneTimeTicketException(status, message,
                        response instanceof RequestTokenResponse ? ((RequestTokenResponse) response).getMidwayToken() : null);
            case 550:
            case 551:
            case 552:
            case 553:
                return new UploadPrivacyException(status, message);
            case 1300:
                // 1300 is reported as an HttpException even though it arrived in a parsed reply.
                return new HttpException(status, message);
            default:
                // Every unlisted status, such as 0, 214 or 215, is left in the reply for the
                // caller to inspect.
                return null;
        }
    }
}
