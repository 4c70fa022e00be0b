/*
 * Runs queued command actions one at a time, in the order they were enqueued. enqueueCommand
 * numbers each command and pushes it into a subject that a single subscriber reads through a
 * buffered Flowable. The subscriber asks for one item at a time and requests the next only when
 * the running action calls its completion callback. finish completes the stream, so later
 * enqueueCommand calls deliver nothing, while commands already buffered can still be handed out.
 */
package com.estimote.drakkar.internals

import com.estimote.drakkar.api.DrakkarLogger
import com.estimote.drakkar.configuration.DrakkarConfiguration
import io.reactivex.BackpressureStrategy
import io.reactivex.subjects.PublishSubject
import io.reactivex.subscribers.DisposableSubscriber

internal class DrakkarSequencableCommandProcessor(configuration: DrakkarConfiguration) {
    private val logger = configuration.logger
    private val commandSubject: PublishSubject<DrakkarCommand> = PublishSubject.create()
    /**
     * Incremented before use, so the first command gets ID 1 and the third gets ID 3; the ID is
     * used only in log messages.
     */
    private var commandsCounter = 0

    init {
        // BUFFER keeps commands that arrive while the subscriber has no outstanding request, so
        // none are dropped while an earlier command is still running.
        commandSubject.toFlowable(BackpressureStrategy.BUFFER).subscribe(CommandsStreamSubscriber(logger))
        logger.debug("DrakkarSequencableCommandProcessor started")
    }

    fun enqueueCommand(commandAction: (TaskFinishedCompletable) -> Unit, description: String = "") {
        logger.debug("DrakkarSequencableCommandProcessor: adding new commandAction to execution queue ($description)")
        commandSubject.onNext(DrakkarCommand(++commandsCounter, commandAction, description))
    }

    fun finish() {
        commandSubject.onComplete()
    }

    private class CommandsStreamSubscriber(val logger: DrakkarLogger) : DisposableSubscriber<DrakkarCommand>() {

        override fun onStart() {
            logger.debug("DrakkarSequencableCommandProcessor::CommandsStreamSubscriber - requesting one command from queue...")
            // Demand starts at one, so only the first command is delivered until its action
            // reports completion.
            request(1)
        }

        override fun onError(cause: Throwable) {
            logger.error("DrakkarSequencableCommandProcessor::CommandsStreamSubscriber - Error occurred while processing command: $cause")
            request(1)
        }

        override fun onNext(command: DrakkarCommand) {
            logger.debug("DrakkarSequencableCommandProcessor::CommandsStreamSubscriber - attempting to execute command: ID: ${command.commandId}, description: ${command.description}")
            // The lambda passed here is the command's TaskFinishedCompletable; an action that
            // never calls it leaves demand at zero and stalls every later command in the queue.
            command.commandAction {
                logger.debug("DrakkarSequencableCommandProcessor::CommandsStreamSubscriber - command executed (command: ID: ${command.commandId}, description: ${command.description})")
                // Exactly one further item is requested per finished command, which keeps at most
                // one command running at a time.
                request(1) //this will start executing next command
            }
        }

        override fun onComplete() {
            logger.debug("DrakkarSequencableCommandProcessor::CommandsStreamSubscriber - Completed")
        }
    }

    private data class DrakkarCommand(val commandId: Int,
                                      val commandAction: (TaskFinishedCompletable) -> Unit,
                                      val description: String)
}
