/*
 * Works out how the customer presents a card for the transaction. It narrows the allowed card
 * interfaces from the processing options for the current state, shows a prompt on the accessory,
 * and then asks the card processing module to detect a card. Control moves through listener
 * callbacks: a shown prompt leads either to waiting for card removal or straight to detection, and
 * a confirmed removal leads back to detection. Detection ends in one of several ways: payment
 * details for a chip or swiped card, a swipe fallback after an unreadable chip, a fresh prompt, an
 * error, a cancel, or a contactless upgrade. The contactlessUpgrade flag set in start is read
 * later by detection, and the overrides of onSuccess, onCancel and returnFailure close the
 * profiler measurement that start opens.
 */
package io.mpos.workflow.card;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.cardremoval.ActiveInterfaceFilter;
import io.mpos.quickchip.PaymentWorkflowHelper;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardType;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsFallbackReason;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionState;

import java.util.EnumSet;

public class DefaultResolveCardWorkflow extends AbstractResolveCardWorkflow {

	/**
	 * Shared profiler instance; the detecting-card measurement begun in start is ended with the
	 * matching category in each of the three overrides at the end.
	 */
	Profiler profiler = Profiler.getInstance();
	/**
	 * Reset to false on every start and set true only in the contactless-upgrade state once an
	 * interface is allowed; it is passed to detectCardOnInterface and decides whether a user
	 * opt-out becomes a contactless upgrade.
	 */
	private boolean contactlessUpgrade;

	public DefaultResolveCardWorkflow(DefaultProvider provider, DefaultTransaction transaction) {
		super(provider, transaction);
	}

	/**
	 * Only magstripe and chip matter here: both give an insert-or-swipe prompt, with the NFC
	 * wording when allowContactless is set, and one alone gives its own prompt. For example
	 * {MAGSTRIPE, NFC} yields SWIPE_CARD, while an NFC-only or empty set yields NONE.
	 */
	private LocalizationPrompt promptForInterfaces(EnumSet<ActiveInterface> activeInterfaces,
														  boolean allowContactless) {
		LocalizationPrompt r = LocalizationPrompt.NONE;
		if (activeInterfaces.contains(ActiveInterface.MAGSTRIPE) && activeInterfaces.contains(ActiveInterface.ICC)) {
			if(allowContactless) {
				r = (LocalizationPrompt.INSERT_OR_SWIPE_CARD_ACTIVATE_NFC);
			} else {
				r = LocalizationPrompt.INSERT_OR_SWIPE_CARD;
			}
		}
		else if (activeInterfaces.contains(ActiveInterface.MAGSTRIPE)) {
			r = LocalizationPrompt.SWIPE_CARD;
		}
		else if (activeInterfaces.contains(ActiveInterface.ICC)) {
			r = LocalizationPrompt.INSERT_CARD;
		}
		return r;
	}

	private void processMagstripeCard(MagstripeInformation magstripeInformation) {
		DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
		// Only the REQUIRES_INDICATOR state marks the source as fallback; the
		// WITHOUT_FALLBACK_INDICATOR state produces a plain magnetic stripe source.
		if (state == FallbackReason.MAGSTRIPE_FALLBACK_ALLOWED_REQUIRES_INDICATOR) {
			paymentDetails.setSource(PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK);
		} else {
			paymentDetails.setSource(PaymentDetailsSource.MAGNETIC_STRIPE);
		}
		PaymentDetailsMagstripeWrapper pdMagstripeWrapper = new PaymentDetailsMagstripeWrapper(paymentDetails);
		pdMagstripeWrapper.setMagstripeInformation(magstripeInformation);
		// The scheme is derived from the masked account number and must be set first, because the
		// scheme name on the next line is looked up from paymentDetails.getScheme().
		paymentDetails.setScheme(CardHelper.schemeForAccountNumber(magstripeInformation.getMaskedAccountNumber(), true));
		pdMagstripeWrapper.setSchemeName(PaymentDetailsSchemesContainer.schemeNameForScheme(paymentDetails.getScheme()));

		// Arms the idle screen on the accessory before handing the details on, the same as for
		// chip cards.
		mTransaction.getAccessory().getDisplayModule().displayIdleScreenAfterTimeout();
		onSuccess(paymentDetails);
	}

	/**
	 * After a confirmed removal, detection restarts with the same interface set; a removal error
	 * records the error and ends the transaction, and a cancel cancels it.
	 */
	private void waitForCardRemoval(final EnumSet<ActiveInterface> activeInterfaces) {
		CardProcessingRemoveCardListener cardProcessingRemoveCardListener =
				new CardProcessingRemoveCardListener() {

					@Override
					public void failure(final PaymentAccessory accessory, final MposError mposError) {
						mTransaction.setError(mposError);
						errorTransaction();
					}

					@Override
					public void success(final PaymentAccessory accessorySDK) {
						detectCard(activeInterfaces);
					}

					@Override
					public void cancel(PaymentAccessory accessory,
							CancelReason cancelReason) {
						cancelTransaction(cancelReason);
					}
				};
		mTransaction.getAccessory().getCardProcessingModule().detectCardRemoval(cardProcessingRemoveCardListener);
	}

	/**
	 * Shows the prompt together with the amount string. If it is shown and swipeRequired is true,
	 * the workflow waits for the current card to be removed before detecting; otherwise it detects
	 * at once. A display failure stores the error and ends the transaction.
	 */
	private void displayPromptAndWaitForCardRemoval(final boolean swipeRequired,
														   final LocalizationPrompt localizationPrompt, final EnumSet<ActiveInterface> activeInterfaces) {
		Log.t("DefaultResolveCardWorkflow", "displayCardPromptAndWaitForCardRemovalAfterwards");

		GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> cardProcessingListener =
				new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {

					@Override
					public void onOperationSuccess(final Accessory accessorySDK, final LocalizationPrompt operationResult) {
						if (swipeRequired) {
							waitForCardRemoval(activeInterfaces);
						} else {
							detectCard(activeInterfaces);
						}
					}

					@Override
					public void onOperationFailure(final Accessory accessorySDK, final MposError mposError) {
						mTransaction.setError(mposError);
						errorTransaction();
					}
				};
		PaymentWorkflowHelper.displayLocalizedText(mTransaction.getAccessory(), cardProcessingListener, localizationPrompt, createAmountString());
	}

	/**
	 * Differs from displayPromptAndWaitForCardRemoval on failure: if the insert prompt cannot be
	 * shown, the error is dropped and card detection still starts.
	 */
	private void displayInsertCardPrompt(final boolean waitForCardRemoval, final EnumSet<ActiveInterface> activeInterfaces) {

		GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> cardProcessingListener =
				new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {

					@Override
					public void onOperationSuccess(final Accessory accessorySDK, LocalizationPrompt localizationPrompt) {
						if (waitForCardRemoval) {
							waitForCardRemoval(activeInterfaces);
						} else {
							detectCard(activeInterfaces);
						}
					}

					@Override
					public void onOperationFailure(final Accessory accessorySDK, final MposError mposError) {
						detectCard(activeInterfaces);
					}
				};
		PaymentWorkflowHelper.displayLocalizedText(mTransaction.getAccessory(), cardProcessingListener, LocalizationPrompt.INSERT_CARD, createAmountString());
	}

	private void detectCard(final EnumSet<ActiveInterface> activeInterfaces) {
		CardProcessingDetectCardListener cardProcessingDetectCardListener =
				new CardProcessingDetectCardListener() {

					@Override
					public void success(final PaymentAccessory accessorySDK, CardType cardType, MagstripeInformation magstripeInformation) {
						Log.t("DefaultResolveCardWorkflow", "got detect card feedback=" + cardType);

						// A readable chip only sets the state to awaiting identification and
						// passes on ICC-sourced details.
						if (cardType == CardType.EMV) {
							mTransaction.propagateStateChange(TransactionState.AWAITING_CARD_IDENTIFICATION);
							processIccCard();
						} else if(cardType == CardType.ICC) {
							// chip could not be read, fall back to swiping the card
							state = FallbackReason.MAGSTRIPE_FALLBACK_ALLOWED_REQUIRES_INDICATOR;
							((DefaultPaymentDetails)mTransaction.getPaymentDetails()).setFallback(true);
							((DefaultPaymentDetails)mTransaction.getPaymentDetails()).setFallbackReason(PaymentDetailsFallbackReason.CARD_ERROR);
							// The earlier steps set the state, so processMagstripeCard will mark
							// the later swipe as fallback, and they flag the transaction's
							// existing payment details with CARD_ERROR. True makes the chip card
							// come out before only the magstripe interface is watched.
							displayPromptAndWaitForCardRemoval(true, LocalizationPrompt.SWIPE_CARD, EnumSet.of(ActiveInterface.MAGSTRIPE));
						}
						else if (cardType == CardType.MAGSTRIPE) {
							mTransaction.propagateStateChange(TransactionState.AWAITING_CARD_IDENTIFICATION);
							processMagstripeCard(magstripeInformation);
						}
						else {
							// This local set shadows the parameter and is rebuilt from all three
							// interfaces. A detection that began with a narrowed set, such as ICC
							// only, therefore re-prompts with the wider allowed set, and it does
							// so without waiting for removal.
							EnumSet<ActiveInterface> activeInterfaces= ActiveInterfaceFilter.filterActiveInterfaces(mProcessingOptionsContainer, EnumSet.of(ActiveInterface.MAGSTRIPE, ActiveInterface.ICC, ActiveInterface.NFC));
							LocalizationPrompt promptForInterfaces = promptForInterfaces(activeInterfaces, contactlessUpgrade);
							displayPromptAndWaitForCardRemoval(false, promptForInterfaces, activeInterfaces);
						}
					}

					@Override
					public void failure(final PaymentAccessory accessorySDK, final MposError mposError) {
						mTransaction.setError(mposError);
						errorTransaction();
					}

					@Override
					public void cancel(PaymentAccessory accessory,
														CancelReason cancelReason) {
						// An opt-out becomes a contactless upgrade only when this workflow allowed
						// one; otherwise it is just logged and no further callback is made. Every
						// other cancel reason cancels the transaction.
						if(cancelReason == CancelReason.USER_OPTED_OUT) {
							if(contactlessUpgrade) {
								notifyUpgrade(WorkflowUpgrade.CONTACTLESS);
							}  else {
								Log.d("DefaultResolveCardWorkflow", "got opted out from card processing module without allowing it");
							}
						} else {
							cancelTransaction(cancelReason);
						}
					}
				};

		// Passing contactlessUpgrade lets the module accept a user opt-out, which the cancel
		// callback above then turns into the upgrade.
		mTransaction.getAccessory().getCardProcessingModule().detectCardOnInterface(activeInterfaces, contactlessUpgrade, cardProcessingDetectCardListener);
	}

	/**
	 * Returns true only when the transaction already holds payment details whose source is ICC;
	 * null details or any other source give false. Start uses it to wait for removal of a chip
	 * card from an earlier attempt.
	 */
	private boolean isIccSource() {
		if (mTransaction.getPaymentDetails() != null) {
			switch (mTransaction.getPaymentDetails().getSource()) {
				case ICC:
					return true;
			}
		}
		return false;
	}

	/**
	 * The card data is not read here: the details carry only the ICC source, and onSuccess hands
	 * them on to the next workflow.
	 */
	private void processIccCard() {
		DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
		paymentDetails.setSource(PaymentDetailsSource.ICC);
		mTransaction.getAccessory().getDisplayModule().displayIdleScreenAfterTimeout();
		onSuccess(paymentDetails);
	}

	/**
	 * Deliberately empty; all prompting and detection begins in start.
	 */
	@Override
	protected void internalStart() {
	}

	/**
	 * Each state selects a set of candidate interfaces, filtered by the processing options,
	 * together with a prompt and a removal rule. For example, a fallback state after an ICC
	 * attempt filters to {MAGSTRIPE}, shows SWIPE_CARD, and waits for removal first.
	 */
	@Override
	protected void start() {
		profiler.beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING_DETECTING_CARD, "detecting card");
		contactlessUpgrade = false;

		switch (state) {
		case WAITING_FOR_CARD:

			EnumSet<ActiveInterface> activeInterfaces = ActiveInterfaceFilter.filterActiveInterfaces(mProcessingOptionsContainer, EnumSet.of(ActiveInterface.MAGSTRIPE, ActiveInterface.ICC, ActiveInterface.NFC));
			// An empty set fails the workflow with TRANSACTION_ERROR instead of prompting with
			// NONE and detecting on no interface.
			if (activeInterfaces.isEmpty()) {
				returnFailure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "No allowed interface found for the transaction execution."));
				break;
			}
			LocalizationPrompt promptForInterfaces = promptForInterfaces(activeInterfaces, contactlessUpgrade);
			displayPromptAndWaitForCardRemoval(false, promptForInterfaces, activeInterfaces);
			break;
		case WAITING_FOR_CARD_ICC_ONLY:

			activeInterfaces = ActiveInterfaceFilter.filterActiveInterfaces(mProcessingOptionsContainer, EnumSet.of(ActiveInterface.ICC));
			if (activeInterfaces.isEmpty()) {
				returnFailure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "No allowed interface found for the transaction execution."));
				break;
			}
			displayPromptAndWaitForCardRemoval(false, LocalizationPrompt.INSERT_CARD, activeInterfaces);
			break;
		case WAITING_FOR_CARD_ALLOW_CONTACTLESS_UPGRADE:
			activeInterfaces = ActiveInterfaceFilter.filterActiveInterfaces(mProcessingOptionsContainer, EnumSet.of(ActiveInterface.MAGSTRIPE, ActiveInterface.ICC));
			if (activeInterfaces.isEmpty()) {
				returnFailure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "No allowed interface found for the transaction execution."));
				break;
			}
			// Set only after the empty check, so the failure path leaves it false. NFC is left out
			// of the filter here because contactless is reached through the opt-out upgrade.
			contactlessUpgrade = true;
			displayPromptAndWaitForCardRemoval(false, LocalizationPrompt.INSERT_OR_SWIPE_CARD_ACTIVATE_NFC, activeInterfaces);
			break;
		case MAGSTRIPE_FALLBACK_ALLOWED_REQUIRES_INDICATOR:
		case MAGSTRIPE_FALLBACK_ALLOWED_WITHOUT_FALLBACK_INDICATOR:
			// Both fallback variants share this path and differ only in the source chosen later by
			// processMagstripeCard; no empty check is made here.
			activeInterfaces = ActiveInterfaceFilter.filterActiveInterfaces(mProcessingOptionsContainer, EnumSet.of(ActiveInterface.MAGSTRIPE));
			displayPromptAndWaitForCardRemoval(isIccSource(), LocalizationPrompt.SWIPE_CARD, activeInterfaces);
			break;
		case INSERT_REQUIRED:
			activeInterfaces = ActiveInterfaceFilter.filterActiveInterfaces(mProcessingOptionsContainer, EnumSet.of(ActiveInterface.ICC));
			// Goes through displayInsertCardPrompt, so detection starts even if the insert prompt
			// cannot be displayed.
			displayInsertCardPrompt(false, activeInterfaces);
			break;
		case CARD_NOT_SUPPORTED:
			activeInterfaces = ActiveInterfaceFilter.filterActiveInterfaces(mProcessingOptionsContainer, EnumSet.of(ActiveInterface.MAGSTRIPE, ActiveInterface.ICC, ActiveInterface.NFC));
			if (activeInterfaces.isEmpty()) {
				returnFailure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "No allowed interface found for the transaction execution."));
				break;
			}
			displayPromptAndWaitForCardRemoval(isIccSource(), LocalizationPrompt.CARD_NOT_SUPPORTED_ICC_MAGSTRIPE, activeInterfaces);
			break;
		// Any other state shows no prompt and starts no detection.
		default:
			break;
		}
	}

	@Override
	protected void onCancel(CancelReason cancelReason) {
		// Each ending hook closes the detecting-card measurement before delegating to the
		// superclass.
		profiler.endMeasurement(
				Profiler.Category.TRANSACTION_PROCESSING_DETECTING_CARD,
				"cancel detecting card for reason " + cancelReason.name());
		super.onCancel(cancelReason);
	}

	@Override
	protected void onSuccess(DefaultPaymentDetails successDetails) {
		profiler.endMeasurement(
				Profiler.Category.TRANSACTION_PROCESSING_DETECTING_CARD,
				"got card information, now starting appropriate workflow");
		super.onSuccess(successDetails);
	}

	@Override
	protected void returnFailure(MposError mposError) {
		profiler.endMeasurementWithError(
				Profiler.Category.TRANSACTION_PROCESSING_DETECTING_CARD,
				mposError.toString());
		super.returnFailure(mposError);
	}

}
