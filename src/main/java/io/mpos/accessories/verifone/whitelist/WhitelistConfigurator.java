/*
 * Turns signed whitelist requirements into a linked chain of device steps and starts it. The
 * constructor keeps only clear, terminal, aid and capkey entries. run() then sends each as data
 * followed by signature, in this order: an initial chained step, clear, terminal, each AID, each
 * capkey, and finally a fallback step. Every step reports back through onResult, which tells the
 * listener about success or failure.
 */
package io.mpos.accessories.verifone.whitelist;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.command.AidCommand;
import io.mpos.accessories.verifone.command.CapkeyCommand;
import io.mpos.accessories.verifone.command.TerminalCommand;
import io.mpos.accessories.verifone.handlers.AidStep;
import io.mpos.accessories.verifone.handlers.CapkeyStep;
import io.mpos.accessories.verifone.handlers.ChainedStep;
import io.mpos.accessories.verifone.handlers.FallbackStep;
import io.mpos.accessories.verifone.handlers.ResponseHandler;
import io.mpos.accessories.verifone.handlers.TerminalStep;
import io.mpos.accessories.verifone.codes.response.AidTlvSelector;
import io.mpos.accessories.verifone.codes.response.CapkeyTlvSelector;
import io.mpos.accessories.verifone.codes.response.ErrorResponse;
import io.mpos.accessories.verifone.codes.response.InitialCondition;
import io.mpos.accessories.verifone.codes.response.ResponseMessage;
import io.mpos.accessories.verifone.codes.response.TerminalTlvSelector;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;
import java.util.List;

public class WhitelistConfigurator implements CommandStep {

    private final VerifoneE105PaymentAccessory accessory;

    private final SystemSetConfigurationListener listener;

    /**
     * Private, reordered copy of the caller's list. The same filtered list is what the listener
     * receives on success.
     */
    private final List<WhitelistAccessoryRequirement> requirements;

    public WhitelistConfigurator(VerifoneE105PaymentAccessory accessory, SystemSetConfigurationListener listener, List<WhitelistAccessoryRequirement> requirements) {
        this.accessory = accessory;
        this.listener = listener;
        // Copying first means the filtering below never changes the caller's list.
        this.requirements = new ArrayList<>(requirements);
        // Must run before any lookup, because every getter below relies on only the four known
        // groups remaining.
        filterRequirements();
    }

    /**
     * Needs an exact name match and returns the first one, or null when none matches. run() uses
     * it only for the name "terminal".
     */
    private byte[] getSignedRequirement(String key) {
        for (WhitelistAccessoryRequirement requirement : requirements) {
            if (requirement.getName().equals(key)) {
                return ByteHelper.append(requirement.getData(), requirement.getSignature());
            }
        }
        return null;
    }

    /**
     * Returns every match in list order, or an empty list, never null. After filtering, that is
     * the callers' original order within the group.
     */
    private List<byte[]> getSignedRequirementsByPrefix(String prefix) {
        List<byte[]> requirementList = new ArrayList<>();
        for (WhitelistAccessoryRequirement requirement : requirements) {
            if (requirement.getName().startsWith(prefix)) {
                requirementList.add(ByteHelper.append(requirement.getData(), requirement.getSignature()));
            }
        }
        return requirementList;
    }

    /**
     * Only the first "clear" entry is used; any later ones never reach the device.
     */
    private byte[] getSignedClearRequirement() {
        for (WhitelistAccessoryRequirement requirement : requirements) {
            if (requirement.getName().startsWith("clear")) {
                return ByteHelper.append(requirement.getData(), requirement.getSignature());
            }
        }
        return null;
    }

    // Keeps only the known requirements, ordered as terminal, aid, capkey, clear
    private void filterRequirements() {
        // The four prefixes differ at their start, so a name matches at most one group, and no
        // requirement is added twice.
        List<WhitelistAccessoryRequirement> filteredRequirements = new ArrayList<>();

        for (WhitelistAccessoryRequirement requirement : requirements) {
            if (requirement.getName().startsWith("terminal")) {
                filteredRequirements.add(requirement);
            }
        }
        for (WhitelistAccessoryRequirement requirement : requirements) {
            if (requirement.getName().startsWith("aid")) {
                filteredRequirements.add(requirement);
            }
        }
        for (WhitelistAccessoryRequirement requirement : requirements) {
            if (requirement.getName().startsWith("capkey")) {
                filteredRequirements.add(requirement);
            }
        }
        for (WhitelistAccessoryRequirement requirement : requirements) {
            if (requirement.getName().startsWith("clear")) {
                filteredRequirements.add(requirement);
            }
        }

        requirements.clear();
        requirements.addAll(filteredRequirements);
    }

    @Override
    public void run() {
        // Both of these report back to this object's onResult.
        ChainedStep chained = new ChainedStep(accessory, this);
        FallbackStep fallback = new FallbackStep(accessory, this);

        ResponseHandler firstHandler = null;
        CapkeyStep clearStep = null;

        // Chain the Clear step if present
        byte[] clearCommand = getSignedClearRequirement();
        // The same signed clear payload is sent twice, first as an AID command and then as a
        // capkey command, chained in that order.
        if (clearCommand != null) {
            AidStep clearAidStep = new AidStep(accessory, this);
            clearAidStep.setCommand(new AidCommand(clearCommand));
            firstHandler = clearAidStep;

            clearStep = new CapkeyStep(accessory, this);
            clearStep.setCommand(new CapkeyCommand(clearCommand));
            clearAidStep.setNext(AidTlvSelector.getInstance(), clearStep);
        }

        // Chain the Terminal step if present
        TerminalStep terminalStep = null;
        byte[] terminalCommand = getSignedRequirement("terminal");
        if (terminalCommand != null) {
            terminalStep = new TerminalStep(accessory, this);
            terminalStep.setCommand(new TerminalCommand(terminalCommand));
        }

        // Chain AID steps if present
        List<byte[]> aids = getSignedRequirementsByPrefix("aid");
        List<AidStep> aidSteps = new ArrayList<>(aids.size());
        // Each new AID step is linked behind the previous one, so the commands go out in list
        // order. The first step gets its predecessor from the splicing below.
        for (byte[] aid : aids) {
            AidStep step = new AidStep(accessory, this);
            step.setCommand(new AidCommand(aid));
            if (aidSteps.size() > 0) {
                aidSteps.get(aidSteps.size() - 1).setNext(AidTlvSelector.getInstance(), step);
            }
            aidSteps.add(step);
        }

        // Chain Capkey steps if present
        List<byte[]> capkeys = getSignedRequirementsByPrefix("capkey");
        List<CapkeyStep> capkeyStepList = new ArrayList<>(capkeys.size());
        for (byte[] capkey : capkeys) {
            CapkeyStep step = new CapkeyStep(accessory, this);
            step.setCommand(new CapkeyCommand(capkey));
            if (capkeyStepList.size() > 0) {
                capkeyStepList.get(capkeyStepList.size() - 1).setNext(CapkeyTlvSelector.getInstance(), step);
            }
            capkeyStepList.add(step);
        }

        // The first and last step of each group are kept so the groups can be spliced together
        // below.
        ResponseHandler firstAid = null;
        ResponseHandler lastAid = null;
        if (aidSteps.size() > 0) {
            firstAid = aidSteps.get(0);
            lastAid = aidSteps.get(aidSteps.size() - 1);
        }

        ResponseHandler firstCapkey = null;
        ResponseHandler lastCapkey = null;
        if (capkeyStepList.size() > 0) {
            firstCapkey = capkeyStepList.get(0);
            lastCapkey = capkeyStepList.get(capkeyStepList.size() - 1);
        }

        // The chained step leads to the first present step, or to the fallback when there is none
        ResponseHandler secondCommand = firstHandler != null ? firstHandler : terminalStep != null ? terminalStep : firstAid != null ? firstAid : firstCapkey != null ? firstCapkey : fallback;
        chained.start(InitialCondition.getInstance(), secondCommand);

        // Each group's tail is linked to the next group that is present, skipping empty ones. With
        // only capkeys, the chain runs initial, capkey1, capkey2, fallback.
        if (clearStep != null) {
            ResponseHandler nestedFallback = terminalStep != null ? terminalStep : firstAid != null ? firstAid : firstCapkey != null ? firstCapkey : fallback;
            clearStep.setNext(CapkeyTlvSelector.getInstance(), nestedFallback);
        }

        if (terminalStep != null) {
            ResponseHandler nestedFallback = firstAid != null ? firstAid : firstCapkey != null ? firstCapkey : fallback;
            terminalStep.setNext(TerminalTlvSelector.getInstance(), nestedFallback);
        }

        if (lastAid != null) {
            ResponseHandler nestedFallback = firstCapkey != null ? firstCapkey : fallback;
            lastAid.setNext(AidTlvSelector.getInstance(), nestedFallback);
        }

        if (lastCapkey != null) {
            lastCapkey.setNext(CapkeyTlvSelector.getInstance(), fallback);
        }

        // Called last, once every link above has been set.
        chained.run();
    }

    @Override
    public void onResult(ResponseMessage response) {
        if (response.isSuccess()) {
            // The false argument is passed as a fixed value on every success.
            listener.success(accessory, requirements, false);
        } else {
            // Failures are handled by a separate object, so a non-error failure can run one more
            // fallback before reporting.
            new ResponseFailureHandler(response).run();
        }
    }

    /**
     * Holds the first failed response. Its error is the one reported, whatever the extra fallback
     * returns.
     */
    private class ResponseFailureHandler implements CommandStep {

        private final ResponseMessage response;

        private ResponseFailureHandler(ResponseMessage response) {
            this.response = response;
        }

        @Override
        public void run() {
            // An ErrorResponse is reported at once. Any other failure first runs a fresh
            // FallbackStep that calls back into this handler.
            if (response instanceof ErrorResponse) {
                listener.failure(accessory, response.getError());
            } else {
                new FallbackStep(accessory, this).run();
            }
        }

        @Override
        public void onResult(ResponseMessage result) {
            // The fallback's own result is ignored, and the original failure's error is passed to
            // the listener.
            listener.failure(accessory, response.getError());
        }
    }
}
